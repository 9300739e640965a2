/*
 * Constant lookup tables for equipment, most of them indexed by equipment type 0..6, with
 * per-level rows of five entries in levelStats and abilityLevels. There are no methods. The arrays
 * are public and final, so each field always points to the same array, but any caller can still
 * write to the array's elements.
 */
package unnamed;

//<editor-fold defaultstate="collapsed" desc="class EquipmentData">
public final class EquipmentData{

   // 装备数据
   
   public static final String[] equipmentTypeNames = new String[]{ "双手剑", "主手剑", "单手剑", "头盔", "项链", "盔甲", "鞋子", "", "" };
   /**
    * Indexed by equipment type 0..6, like basePrices, slotIndexes and the outer level of
    * levelStats. equipmentTypeNames and iconNumbers have two more entries.
    */
   public static final String[] equipmentTypeTexts = new String[]{ "沉重的大剑!", "主手的剑!", "副手的小剑!", "头盔", "项链", "盔甲", "鞋子" };

   /**
    * Maps each type index to itself, so typeCategories[t] equals t for every t in 0..6.
    */
   public static final int[] typeCategories = new int[]{ 0,1,2,3,4,5,6 };
   /**
    * Six entries: quality levels 0..4 have named prefixes, and index 5 is a sixth entry.
    */
   public static final String[] qualityPrefixes = new String[]{ "破损的", "普通的", "优质的", "罕见的", "史诗的", "" };

   /**
    * The outer index is the equipment type and the next index is one of five levels. Types 0..2
    * hold two numbers per level and types 3..6 hold one, so a reader must check the length of the
    * innermost array. For example, levelStats[1][4] is {7, 20}.
    */
   public static final int[][][] levelStats = new int[][][]{
    { { 5, 10 }, { 5, 12 }, { 5, 14 }, { 5, 16 }, { 4, 20 } },
    { { 8, 10 }, { 8, 12 }, { 8, 14 }, { 8, 16 }, { 7, 20 } },
    { { 3, 10 }, { 3, 10 }, { 3, 10 }, { 3, 10 }, { 3, 10 } },
    { { 3 }, { 4 }, { 5 }, { 6 }, { 7 } },
    { { 13 }, { 14 }, { 15 }, { 16 }, { 17 } },
    { { 23 }, { 24 }, { 25 }, { 26 }, { 27 } },
    { { 33 }, { 34 }, { 35 }, { 36 }, { 37 } },
   };

   /**
    * Base price per type 0..6; for example, basePrices[2] is 1500.
    */
   public static final int[] basePrices = new int[]{ 100,500,1500,300,400,500,600 };

   /**
    * Type-to-slot map. The values 0 and 2..7 each appear once and 1 never does, so type 0 goes to
    * slot 7 and type 1 to slot 0.
    */
   public static final int[] slotIndexes = new int[]{ 7,0,6,2,3,4,5 };
   
   /**
    * Twenty-nine rows of five per-level values. In order they are five rows of 1..5, five rows of
    * 2..10, one row of 20..100, six rows of 1..5, then six rows of 0,1,1,2,2 and six rows of
    * 0,0,1,1,2.
    */
   public static final int[][] abilityLevels = new int[][]{
    { 1, 2, 3, 4, 5 },{ 1, 2, 3, 4, 5 },{ 1, 2, 3, 4, 5 },{ 1, 2, 3, 4, 5 },{ 1, 2, 3, 4, 5 },
    { 2, 4, 6, 8, 10 },{ 2, 4, 6, 8, 10 },{ 2, 4, 6, 8, 10 },{ 2, 4, 6, 8, 10 },{ 2, 4, 6, 8, 10 },
    { 20, 40, 60, 80, 100 },
    { 1, 2, 3, 4, 5 },{ 1, 2, 3, 4, 5 },{ 1, 2, 3, 4, 5 },{ 1, 2, 3, 4, 5 },{ 1, 2, 3, 4, 5 },
    { 1, 2, 3, 4, 5 },
    { 0, 1, 1, 2, 2 },{ 0, 1, 1, 2, 2 },{ 0, 1, 1, 2, 2 },{ 0, 1, 1, 2, 2 },{ 0, 1, 1, 2, 2 },{ 0, 1, 1, 2, 2 },
    { 0, 0, 1, 1, 2 },{ 0, 0, 1, 1, 2 },{ 0, 0, 1, 1, 2 },{ 0, 0, 1, 1, 2 },{ 0, 0, 1, 1, 2 },{ 0, 0, 1, 1, 2 },
   };
   
   /**
    * Nine entries, aligned with equipmentTypeNames. Types 0..2 share icon 1, and the last two
    * entries are 0.
    */
   public static final int[] iconNumbers = new int[]{ 1,1,1,4,5,6,7,0,0 };
   
   /**
    * Holds a single table of four rows. Each row has three pairs led by 0, 1 and 2 that share one
    * count, then a pair led by -1 whose value doubles from row to row: 1000, 2000, 4000, 8000.
    */
   public static final int[][][][] upgradeCostTables = new int[][][][]{
    {
     { {0, 2}, {1,2}, {2,2}, {-1, 1000} },
     { {0, 6}, {1,6}, {2,6}, {-1, 2000} },
     { {0, 10}, {1,10}, {2,10}, {-1, 4000} },
     { {0, 20}, {1,20}, {2,20}, {-1, 8000} }
    },
   };

   /**
    * Same layout as upgradeCostTables[0]. Only the first row differs, with 3 and 850 where that one has
    * 2 and 1000.
    */
   public static final int[][][] craftCostTables = new int[][][]{
     { {0, 3}, {1,3}, {2,3}, {-1, 850} },
     { {0, 6}, {1,6}, {2,6}, {-1, 2000} },
     { {0, 10}, {1,10}, {2,10}, {-1, 4000} },
     { {0, 20}, {1,20}, {2,20}, {-1, 8000} }
   };

   /**
    * Row 0 is {3, 2} and row 1 is {1, 2}, so the two rows differ only in their first value.
    */
   public static final int[][] craftResults = new int[][]{
    { 3, 2 },
    { 1, 2 }
   };
   /**
    * One row per row of craftResults, each holding two pairs.
    */
   public static final int[][][] craftExtraRows = new int[][][]{
    { { 0, 0 }, { 1, 1 } },
    { { 3, 3 }, { 6, 6 } },
   };

}
//</editor-fold>
