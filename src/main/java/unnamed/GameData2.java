/*
 * Static game tables read in parallel: index i in every array describes the same entry as
 * names[i], and each of the twelve arrays holds nine entries. The fields are public, static and
 * not final, so any caller can replace a value or a whole row and the change is seen everywhere.
 * Nothing here checks lengths or values.
 */
package unnamed;

public final class GameData2 {
  /**
   * Six values per entry. Only the first column differs between entries: 64 to 71 for the first
   * eight, then 23 for the last.
   */
  public static int[][] baseStats = new int[][] {new int[] {64, 1, 0, 10, 0, 10},
      new int[] {65, 1, 0, 10, 0, 10},
      new int[] {66, 1, 0, 10, 0, 10},
      new int[] {67, 1, 0, 10, 0, 10},
      new int[] {68, 1, 0, 10, 0, 10},
      new int[] {69, 1, 0, 10, 0, 10},
      new int[] {70, 1, 0, 10, 0, 10},
      new int[] {71, 1, 0, 10, 0, 10},
      new int[] {23, 1, 0, 10, 0, 10}};
  /**
   * Every row holds the same six values. Each row is still its own array, so writing to one
   * entry's row leaves the others unchanged.
   */
  public static int[][] startMagic = new int[][] {new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2}};
  /**
   * Rows have five columns, one fewer than startMagic and magicLevels. A loop bounded by those
   * rows' length must not index this table with the same bound.
   */
  public static int[][] magicCaps = new int[][] {new int[] {15, 23, 14, 14, 14},
      new int[] {15, 23, 14, 14, 14},
      new int[] {15, 23, 14, 14, 14},
      new int[] {15, 23, 14, 14, 14},
      new int[] {15, 23, 14, 14, 14},
      new int[] {15, 23, 14, 14, 14},
      new int[] {15, 23, 14, 14, 14},
      new int[] {15, 23, 14, 14, 14},
      new int[] {15, 23, 14, 14, 14}};
  /**
   * Holds the same contents as startMagic, but in separate arrays, so changes to one table do not
   * show in the other.
   */
  public static int[][] magicLevels = new int[][] {new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2},
      new int[] {0, 2, 0, 0, 0, 2}};
  /**
   * Rows are ragged, holding two to four ids, so read each row's own length. The last two rows
   * have equal contents but are distinct arrays.
   */
  public static int[][] spellIds = new int[][] {
      new int[] {20, 21}, new int[] {17, 18, 19, 21},
      new int[] {13, 14, 15, 16}, new int[] {11, 12, 16},
      new int[] {8, 9, 10},       new int[] {6, 7},
      new int[] {4, 5},           new int[] {0, 1},
      new int[] {0, 1}};
  /**
   * Two values per entry; the second is -1 in every row.
   */
  public static int[][] equipmentIds =
      new int[][] {new int[] {1, -1}, new int[] {1, -1}, new int[] {1, -1},
          new int[] {1, -1}, new int[] {1, -1}, new int[] {1, -1},
          new int[] {1, -1}, new int[] {1, -1}, new int[] {1, -1}};
  /**
   * actorIds, expRewards, goldRewards and portraits hold one value per entry, in the same
   * order as names.
   */
  public static int[] actorIds = {6, 8, 1, 7, 9, 2, 8, 8, 5};
  public static int[] expRewards = {100, 200, 500, 600, 800, 1000, 700, 750, 100};
  public static int[] goldRewards = {200, 400, 600, 700, 800, 900, 700, 750, 100};
  /**
   * Each entry holds a list of four-value rows, two per entry here. All nine entries currently
   * have the same contents, though each is its own array.
   */
  public static int[][][] dropTables = new int[][][] {
      new int[][] {new int[] {1, 3, 40, 2}, new int[] {1, 1, 100, 3}},
      new int[][] {new int[] {1, 3, 40, 2}, new int[] {1, 1, 100, 3}},
      new int[][] {new int[] {1, 3, 40, 2}, new int[] {1, 1, 100, 3}},
      new int[][] {new int[] {1, 3, 40, 2}, new int[] {1, 1, 100, 3}},
      new int[][] {new int[] {1, 3, 40, 2}, new int[] {1, 1, 100, 3}},
      new int[][] {new int[] {1, 3, 40, 2}, new int[] {1, 1, 100, 3}},
      new int[][] {new int[] {1, 3, 40, 2}, new int[] {1, 1, 100, 3}},
      new int[][] {new int[] {1, 3, 40, 2}, new int[] {1, 1, 100, 3}},
      new int[][] {new int[] {1, 3, 40, 2}, new int[] {1, 1, 100, 3}}};
  /**
   * The position in names is the entry index for every table. For example, index 8 has baseStats
   * first value 23, expRewards 100 and goldRewards 100.
   */
  public static String[] names = {
      "哥布林", "盖瑟", "菲拉", "布里克", "小恶魔", "巫妖", "曼提柯尔", "狼人", "神秘女神"};
  /**
   * Values repeat, so several entries share one portrait. For example, 4 appears at indexes 1, 6
   * and 7.
   */
  public static int[] portraits = {0, 4, 7, 3, 5, 1, 4, 4, 6};
}
