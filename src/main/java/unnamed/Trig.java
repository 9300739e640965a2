/*
 * Integer trigonometry in whole degrees, with results scaled by 1024, built on two lookup tables
 * that the static initializer fills. sin folds any angle into 0..359 and mirrors the
 * first-quadrant table into the other three quadrants, and cos reuses sin shifted by 90 degrees.
 * atan2 turns the coordinate pair into a scaled absolute slope, binary-searches the tangent table
 * for the angle, then places that angle in a quadrant from the signs.
 */
package unnamed;

import java.util.Random;

public final class Trig {
    // sine of 0..90 degrees, scaled by 1024
    private static final short SINE_QUARTER[] = new short[91];
    // tangent of 0..89 degrees, scaled by 1024
    private static final int ATAN_TABLE[] = new int[90];

    /**
     * Accepts any int angle, negatives included, and returns a value from -1024 to 1024.
     */
    public static final int sin(int degrees) {
        // Java's % keeps the dividend's sign, so -30 stays -30 here, and the next step turns it
        // into 330, which then reads minus entry 30, giving -511.
        degrees %= 360;
        if (degrees < 0) {
            degrees += 360;
        }
        if (degrees < 90) {
            return SINE_QUARTER[degrees];
        }
        if (degrees < 180) {
            return SINE_QUARTER[180 - degrees];
        }
        // The second quadrant mirrors the first about 90 degrees (120 reads entry 60, giving 886).
        // The third repeats the first with the sign flipped (210 gives -511), and the fourth
        // mirrors that (300 gives -886).
        if (degrees < 270) {
            return -SINE_QUARTER[degrees - 180];
        } else {
            return -SINE_QUARTER[360 - degrees];
        }
    }

    /**
     * A quarter-turn shift reuses sin, so cos(0) reads sin(90) = 1024 and cos(180) reads sin(270)
     * = -1024.
     */
    public static final int cos(int degrees) {
        return sin(degrees + 90);
    }

    /**
     * Returns whole degrees counted from the positive x axis toward positive y; the first argument
     * is the horizontal part and the second the vertical part.
     */
    public static final int atan2(int x, int y) {
        // A zero x would divide by zero below, so the vertical axis is answered directly, with y
        // of zero taking the 270 branch.
        if (x == 0) {
            return y <= 0 ? 270 : 90;
        }
        // ratio is the absolute slope y/x scaled by 1024; for example, x=100 and y=100 give
        // 102400/100 = 1024.
        int ratio;
        // The shifts stay inside int only in their bands: y<<10 is safe while |y| is at most
        // 0xfffff, and y<<5 up to 0x1ffffff. Above that, x is shrunk instead, and an x that shifts
        // to zero counts as the steepest slope.
        if (Math.abs(y) > 0x1ffffff) {
            ratio = x >> 10 == 0 ? Integer.MAX_VALUE : Math.abs(y / (x >> 10));
        } else if (Math.abs(y) > 0xfffff) {
            ratio = x >> 5 == 0 ? Integer.MAX_VALUE : Math.abs((y << 5) / (x >> 5));
        } else {
            ratio = Math.abs((y << 10) / x);
        }
        int low = 0;
        // The search keeps ATAN_TABLE[low] at most ratio, starting from entry 0, which is 0. It
        // ends with low as the largest index whose entry does not exceed ratio. For ratio 1024
        // that is 45 (entry 1023, while 46 holds 1060), so angles round down, and any ratio of
        // 58664 or more stops at 89.
        for (int high = ATAN_TABLE.length; high - low > 1;) {
            int mid = low + high >> 1;
            if (ratio < ATAN_TABLE[mid]) {
                high = mid;
            } else {
                low = mid;
            }
        }

        // The signs place the in-quadrant angle: x=100, y=-100 gives 315; x=-100, y=100 gives 135;
        // both negative give 225.
        if (x >= 0) {
            return y < 0 ? 360 - low : low;
        }
        return y < 0 ? 180 + low : 180 - low;
    }

    static {
        new Random(System.currentTimeMillis());

        // Entry 0 of each table keeps Java's default of 0, which sin returns for 0 and 180
        // degrees.
        SINE_QUARTER[1] = 17;
        SINE_QUARTER[2] = 35;
        SINE_QUARTER[3] = 53;
        SINE_QUARTER[4] = 71;
        SINE_QUARTER[5] = 89;
        SINE_QUARTER[6] = 107;
        SINE_QUARTER[7] = 124;
        SINE_QUARTER[8] = 142;
        SINE_QUARTER[9] = 160;
        SINE_QUARTER[10] = 177;
        SINE_QUARTER[11] = 195;
        SINE_QUARTER[12] = 212;
        SINE_QUARTER[13] = 230;
        SINE_QUARTER[14] = 247;
        SINE_QUARTER[15] = 265;
        SINE_QUARTER[16] = 282;
        SINE_QUARTER[17] = 299;
        SINE_QUARTER[18] = 316;
        SINE_QUARTER[19] = 333;
        SINE_QUARTER[20] = 350;
        SINE_QUARTER[21] = 366;
        SINE_QUARTER[22] = 383;
        SINE_QUARTER[23] = 400;
        SINE_QUARTER[24] = 416;
        SINE_QUARTER[25] = 432;
        SINE_QUARTER[26] = 448;
        SINE_QUARTER[27] = 464;
        SINE_QUARTER[28] = 480;
        SINE_QUARTER[29] = 496;
        SINE_QUARTER[30] = 511;
        SINE_QUARTER[31] = 527;
        SINE_QUARTER[32] = 542;
        SINE_QUARTER[33] = 557;
        SINE_QUARTER[34] = 572;
        SINE_QUARTER[35] = 587;
        SINE_QUARTER[36] = 601;
        SINE_QUARTER[37] = 616;
        SINE_QUARTER[38] = 630;
        SINE_QUARTER[39] = 644;
        SINE_QUARTER[40] = 658;
        SINE_QUARTER[41] = 671;
        SINE_QUARTER[42] = 685;
        SINE_QUARTER[43] = 698;
        SINE_QUARTER[44] = 711;
        SINE_QUARTER[45] = 724;
        SINE_QUARTER[46] = 736;
        SINE_QUARTER[47] = 748;
        SINE_QUARTER[48] = 760;
        SINE_QUARTER[49] = 772;
        SINE_QUARTER[50] = 784;
        SINE_QUARTER[51] = 795;
        SINE_QUARTER[52] = 806;
        SINE_QUARTER[53] = 817;
        SINE_QUARTER[54] = 828;
        SINE_QUARTER[55] = 838;
        SINE_QUARTER[56] = 848;
        SINE_QUARTER[57] = 858;
        SINE_QUARTER[58] = 868;
        SINE_QUARTER[59] = 877;
        SINE_QUARTER[60] = 886;
        SINE_QUARTER[61] = 895;
        SINE_QUARTER[62] = 904;
        SINE_QUARTER[63] = 912;
        SINE_QUARTER[64] = 920;
        SINE_QUARTER[65] = 928;
        SINE_QUARTER[66] = 935;
        SINE_QUARTER[67] = 942;
        SINE_QUARTER[68] = 949;
        SINE_QUARTER[69] = 955;
        SINE_QUARTER[70] = 962;
        SINE_QUARTER[71] = 968;
        SINE_QUARTER[72] = 973;
        SINE_QUARTER[73] = 979;
        SINE_QUARTER[74] = 984;
        SINE_QUARTER[75] = 989;
        SINE_QUARTER[76] = 993;
        SINE_QUARTER[77] = 997;
        SINE_QUARTER[78] = 1001;
        SINE_QUARTER[79] = 1005;
        SINE_QUARTER[80] = 1008;
        SINE_QUARTER[81] = 1011;
        SINE_QUARTER[82] = 1014;
        SINE_QUARTER[83] = 1016;
        SINE_QUARTER[84] = 1018;
        SINE_QUARTER[85] = 1020;
        SINE_QUARTER[86] = 1021;
        SINE_QUARTER[87] = 1022;
        SINE_QUARTER[88] = 1023;
        SINE_QUARTER[89] = 1023;
        SINE_QUARTER[90] = 1024;

        // Entries must keep rising with the index for the binary search in atan2 to work. Entry 45
        // sits just under 1024, so an exact slope of 1 still resolves to 45.
        ATAN_TABLE[1] = 17;
        ATAN_TABLE[2] = 35;
        ATAN_TABLE[3] = 53;
        ATAN_TABLE[4] = 71;
        ATAN_TABLE[5] = 89;
        ATAN_TABLE[6] = 107;
        ATAN_TABLE[7] = 125;
        ATAN_TABLE[8] = 143;
        ATAN_TABLE[9] = 162;
        ATAN_TABLE[10] = 180;
        ATAN_TABLE[11] = 199;
        ATAN_TABLE[12] = 217;
        ATAN_TABLE[13] = 236;
        ATAN_TABLE[14] = 255;
        ATAN_TABLE[15] = 274;
        ATAN_TABLE[16] = 293;
        ATAN_TABLE[17] = 313;
        ATAN_TABLE[18] = 332;
        ATAN_TABLE[19] = 352;
        ATAN_TABLE[20] = 372;
        ATAN_TABLE[21] = 393;
        ATAN_TABLE[22] = 413;
        ATAN_TABLE[23] = 434;
        ATAN_TABLE[24] = 455;
        ATAN_TABLE[25] = 477;
        ATAN_TABLE[26] = 499;
        ATAN_TABLE[27] = 521;
        ATAN_TABLE[28] = 544;
        ATAN_TABLE[29] = 567;
        ATAN_TABLE[30] = 591;
        ATAN_TABLE[31] = 615;
        ATAN_TABLE[32] = 639;
        ATAN_TABLE[33] = 664;
        ATAN_TABLE[34] = 690;
        ATAN_TABLE[35] = 717;
        ATAN_TABLE[36] = 743;
        ATAN_TABLE[37] = 771;
        ATAN_TABLE[38] = 800;
        ATAN_TABLE[39] = 829;
        ATAN_TABLE[40] = 859;
        ATAN_TABLE[41] = 890;
        ATAN_TABLE[42] = 922;
        ATAN_TABLE[43] = 954;
        ATAN_TABLE[44] = 988;
        ATAN_TABLE[45] = 1023;
        ATAN_TABLE[46] = 1060;
        ATAN_TABLE[47] = 1098;
        ATAN_TABLE[48] = 1137;
        ATAN_TABLE[49] = 1177;
        ATAN_TABLE[50] = 1220;
        ATAN_TABLE[51] = 1264;
        ATAN_TABLE[52] = 1310;
        ATAN_TABLE[53] = 1358;
        ATAN_TABLE[54] = 1409;
        ATAN_TABLE[55] = 1462;
        ATAN_TABLE[56] = 1518;
        ATAN_TABLE[57] = 1576;
        ATAN_TABLE[58] = 1638;
        ATAN_TABLE[59] = 1704;
        ATAN_TABLE[60] = 1773;
        ATAN_TABLE[61] = 1847;
        ATAN_TABLE[62] = 1925;
        ATAN_TABLE[63] = 2009;
        ATAN_TABLE[64] = 2099;
        ATAN_TABLE[65] = 2195;
        ATAN_TABLE[66] = 2299;
        ATAN_TABLE[67] = 2412;
        ATAN_TABLE[68] = 2534;
        ATAN_TABLE[69] = 2667;
        ATAN_TABLE[70] = 2813;
        ATAN_TABLE[71] = 2973;
        ATAN_TABLE[72] = 3151;
        ATAN_TABLE[73] = 3349;
        ATAN_TABLE[74] = 3571;
        ATAN_TABLE[75] = 3821;
        ATAN_TABLE[76] = 4107;
        ATAN_TABLE[77] = 4435;
        ATAN_TABLE[78] = 4817;
        ATAN_TABLE[79] = 5268;
        ATAN_TABLE[80] = 5807;
        ATAN_TABLE[81] = 6465;
        ATAN_TABLE[82] = 7286;
        ATAN_TABLE[83] = 8339;
        ATAN_TABLE[84] = 9742;
        ATAN_TABLE[85] = 11704;
        ATAN_TABLE[86] = 14643;
        ATAN_TABLE[87] = 19539;
        ATAN_TABLE[88] = 29323;
        ATAN_TABLE[89] = 58664;
    }
}
