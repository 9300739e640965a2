/*
 * Integer trigonometry in whole degrees, done with lookup tables. sin and cos return values scaled
 * so that 1024 stands for 1.0. atan2 returns the angle of a vector by binary search over a table
 * of tangents scaled by 1024, then folds that angle into the vector's quadrant.
 */
package unnamed;

import java.util.Random;

//<editor-fold defaultstate="collapsed" desc="class TrigTables">
public final class TrigTables{

   static{
      new Random( System.currentTimeMillis() );
   }
   
   /**
    * Sine of 0..90 degrees times 1024, in 91 entries, so SIN_TABLE[90] is 1024.
    */
   private static final short[] SIN_TABLE = new short[]{ 0,17,35,53,71,89,107,124,142,160,177,195,212,230,247,265,282,299,316,333,350,366,383,400,416,432,448,464,480,496,511,527,542,557,572,587,601,616,630,644,658,671,685,698,711,724,736,748,760,772,784,795,806,817,828,838,848,858,868,877,886,895,904,912,920,928,935,942,949,955,962,968,973,979,984,989,993,997,1001,1005,1008,1011,1014,1016,1018,1020,1021,1022,1023,1023,1024 };
   public static final int sin( int angle ){
      int deg;

      // Java's % keeps the sign of the dividend, so -30 stays -30 and is shifted here to 330.
      if( (deg = angle % 360) < 0 )
         deg += 360;

      // Fold each quadrant onto the 0..90 table. 180 - deg and 360 - deg never exceed 90
      // here.
      if( deg < 90 )
         return SIN_TABLE[deg];
      else if( deg < 180 )
         return SIN_TABLE[180 - deg];
      else if( deg < 270 )
         return -SIN_TABLE[deg - 180];
      else
         return -SIN_TABLE[360 - deg];
   }
   /**
    * Shifts the angle by a quarter turn, so cos(0) is sin(90), which is 1024.
    */
   public static final int cos( int angle ){ return sin( angle + 90 ); }  

   /**
    * Tangent of 0..89 degrees times 1024, in ascending order; entry k is the lowest ratio that
    * maps to degree k.
    */
   private static final int[] ARC_TAN_TABLE = new int[]{ 0,17,35,53,71,89,107,125,143,162,180,199,217,236,255,274,293,313,332,352,372,393,413,434,455,477,499,521,544,567,591,615,639,664,690,717,743,771,800,829,859,890,922,954,988,1023,1060,1098,1137,1177,1220,1264,1310,1358,1409,1462,1518,1576,1638,1704,1773,1847,1925,2009,2099,2195,2299,2412,2534,2667,2813,2973,3151,3349,3571,3821,4107,4435,4817,5268,5807,6465,7286,8339,9742,11704,14643,19539,29323,58664 };
   // angle in degrees (0..359) of the vector (x, y)
   public static final int atan2( int x, int y ){
      // A vertical vector has no ratio, so x == 0 with y <= 0, including (0, 0), gives 270.
      if( x == 0 )
         return y > 0 ? 90 : 270;

      // scale to a fixed-point ratio of 1024 without overflowing
      int num;
      int den;
      // For large |y|, y << 10 would overflow, so part of the 1024 scale is taken off x by
      // shifting it right instead, which keeps num/den close to y*1024/x.
      if( Math.abs( y ) > 0x01FFFFFF )
         {
            num = y;
            den = x >> 10;
         }
      else if( Math.abs( y ) > 0x000FFFFF )
         {
            num = y << 5;
            den = x >> 5;
         }
      else
         {
            num = y << 10;
            den = x;
         }

      // den becomes 0 when shifting x leaves nothing; the ratio is then treated as unbounded and
      // the search ends at 89.
      int ratio = den == 0 ? Integer.MAX_VALUE : Math.abs( num / den );
      int low = 0;
      // Finds the largest index whose entry is <= ratio. For example, y == x gives ratio 1024, and
      // the search stops at low 45 because ARC_TAN_TABLE[45] is 1023 and ARC_TAN_TABLE[46] is
      // 1060.
      for( int high = ARC_TAN_TABLE.length; high - low > 1; ){
         int mid = low + high >> 1;
         if( ratio < ARC_TAN_TABLE[mid] )
            high = mid;
         else
            low = mid;
      }
      // Maps the first-quadrant angle into the vector's quadrant; for example, (-1, 1) gives ratio
      // 1024, low 45, and the result 180 - 45 = 135.
      if( x >= 0 ){
         if( y >= 0 )
            return low;
         return 360 - low;
      }
      if( y >= 0 )
         return 180 - low;
      return low + 180;
   }
}
//</editor-fold>
