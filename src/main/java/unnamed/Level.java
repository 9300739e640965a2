/*
 * Holds a level number: 1 from either argument-taking constructor, 0 otherwise.
 */
package unnamed;

public final class Level
{
    public int level;

    public Level() {
    }
    
    public Level(final BattleState cConfig) {
        this.level = 1;
    }
    
    public Level(final int nDif) {
        this.level = 1;
    }
}
