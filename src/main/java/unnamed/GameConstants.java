package unnamed;

/**
 * 游戏常量类
 * 包含游戏中使用的各种UI常量和默认值
 */
public final class GameConstants {
    /**
     * None of these are final. Any code can change them at run time and every reader sees the new
     * value. They are ordinary static fields, not compile-time constants.
     */
    public static int menuMarginX = 0;
    public static int menuWidth = 165;
    public static int buttonHeight = 32;
    public static int rowSpacing = 50;
    public static int iconSize = 32;
    public static int panelWidth = 233;
    public static int panelGap = 32;
    public static int borderWidth = 2;
    public static int textOffsetY = 94;
    public static int panelHeight = 234;
    public static int cursorSize = 13;
    public static int scrollBarY = 93;
    public static int columnCount = 3;
    public static int itemPadding = 9;
    public static int footerY = 217;
    /**
     * This is below the 320-pixel screen height in Screen.
     */
    public static int screenHeightLimit = 285;
    public static int headerY = 217;
    public static int labelHeight = 38;
    public static int slotY = 86;
    public static int slotGap = 10;
    public static int listTop = 86;
    public static int cellPadding = 8;
    public static int hudY = 102;
    public static int hudX = 232;
    public static int tabHeight = 13;
    public static int tabGap = 99;
    public static int boxWidth = 228;
    public static int boxHeight = 98;
    /**
     * Negative on purpose as stored; it shifts the position back by 4 pixels.
     */
    public static int marginOffset = -4;
    public static int dialogY = 101;
    public static int dialogGap = 2;
    public static int dialogPad = 9;
    public static int iconOffset = 35;
    public static int pageWidth = 264;
    public static int zeroOffset = 0;
    public static int scoreX = 50;
    public static int scoreY = 48;
    public static int timerX = 65;
    public static int timerY = 88;
    public static int barX = 67;
    public static int barWidth = 100;
    public static int barY = 76;
    public static int buttonY = 29;
    public static int buttonTextY = 31;
    public static int textX = 40;
    public static int arrowX = 175;
    public static int arrowY = 180;
    public static int menuItemX = 175;
    public static int menuItemY = 150;
    public static int iconX = 175;
    public static int iconY = 60;
    public static int cursorX = 175;
}
