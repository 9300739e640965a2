package unnamed;

/**
 * 游戏数据静态表类
 * Static game data tables
 */
public final class GameTables {
    /**
     * 单位基础属性表
     * Unit base stats table
     */
    public static final int[][] unitStats = new int[][]{
        {60, 8, 3, 2, 7, 4},
        {20, 2, 6, 10, 3, 3},
        {25, 4, 7, 3, 3, 7}
    };

    /**
     * 每级升级所需经验表
     * Experience needed to pass each level
     */
    public static final int[] levelUpExp;

    static {
        // 未被使用的成对数据
        int[][][] masks = new int[][][]{
            {{1, 3}, {3, 1}, {8, 1}, {10, 1}, {4, 1}, {7, 1}},
            {{2, 3}, {10, 1}, {4, 1}, {3, 2}, {8, 1}, {8, 1}},
            {{1, 2}, {5, 1}, {3, 1}, {9, 1}, {8, 1}, {3, 1}}
        };
        // Every entry from index 4 onward is 2000. Indexes past 19 throw.
        levelUpExp = new int[]{
            100, 200, 500, 1000,
            2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000,
            2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000
        };
    }
}
