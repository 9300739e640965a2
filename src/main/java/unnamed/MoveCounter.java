/*
 * Holds a move count: 1 from either argument-taking constructor, 0 otherwise.
 */
package unnamed;

public final class MoveCounter
{
    public int moves;

    public MoveCounter() {
    }
    
    public MoveCounter(final BattleState state) {
        this.moves = 1;
    }
    
    public MoveCounter(final int enemyId) {
        this.moves = 1;
    }
}
