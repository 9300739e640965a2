/*
 * Holds a level number: 1 from either argument-taking constructor, 0 otherwise.
 */
package unnamed;

public final class MoveCounter
{
    public int level;

    public MoveCounter() {
    }
    
    public MoveCounter(final BattleState cConfig) {
        this.level = 1;
    }
    
    public MoveCounter(final int nDif) {
        this.level = 1;
    }
}
