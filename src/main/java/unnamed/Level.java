/*
 * Holds a move count: 1 from either argument-taking constructor, 0 otherwise.
 */
package unnamed;

public final class Level
{
    public int moves;

    public Level() {
    }
    
    public Level(final BattleState state) {
        this.moves = 1;
    }
    
    public Level(final int enemyId) {
        this.moves = 1;
    }
}
