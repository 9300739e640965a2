/*
 * Pixel positions, sizes and step distances for battle-screen elements, kept as mutable static
 * ints so other code can read or change them at run time. Player and enemy entries come in
 * matching pairs. The enemy values sit near the top (y 2 to 38) and the player values near the
 * bottom (y 228 to 285) of a 320-pixel-high area.
 */
package unnamed;

/**
 * 游戏常量类
 * 包含游戏中使用的各种UI常量和默认值
 */
public final class GameConstants {
    public static int enemyHudOffsetY = 0;
    public static int enemyDamageOffsetX = 165;
    public static int boardX = 32;
    public static int boardY = 50;
    public static int playerHpX = 32;
    public static int playerHpY = 233;
    public static int enemyHpX = 32;
    public static int enemyHpY = 2;
    public static int playerStatX = 94;
    public static int playerStatY = 234;
    /**
     * Player spacing values are 13 and the enemy ones 9; the player bar height is also larger, 10
     * against 8.
     */
    public static int playerStatSpacing = 13;
    public static int enemyStatX = 93;
    public static int enemyStatY = 3;
    public static int enemyStatSpacing = 9;
    public static int playerEnergyX = 217;
    public static int playerEnergyY = 285;
    public static int enemyEnergyX = 217;
    public static int enemyEnergyY = 38;
    public static int playerBarWidth = 86;
    public static int playerBarHeight = 10;
    public static int enemyBarWidth = 86;
    public static int enemyBarHeight = 8;
    public static int playerBarX = 102;
    public static int playerBarY = 232;
    public static int playerBarSpacing = 13;
    public static int playerFullMagicX = 99;
    public static int playerFullMagicY = 228;
    public static int enemyFullMagicX = 98;
    /**
     * The only negative value here, 4 pixels above y 0.
     */
    public static int enemyFullMagicY = -4;
    public static int enemyBarX = 101;
    public static int enemyBarY = 2;
    public static int enemyBarSpacing = 9;
    public static int damageNumberX = 35;
    public static int damageNumberY = 264;
    public static int spellPanelX = 0;
    public static int spellPanelY = 50;
    public static int spellNameX = 48;
    public static int spellNameY = 65;
    public static int gemX = 88;
    public static int gemY = 67;
    public static int gemNumberX = 100;
    public static int gemNumberY = 76;
    /**
     * Gem columns step by 29 and spell rows by 31.
     */
    public static int gemSpacing = 29;
    public static int spellRowHeight = 31;
    public static int playerHomeX = 40;
    public static int playerHomeY = 175;
    public static int enemyHomeX = 180;
    public static int enemyHomeY = 175;
    public static int playerAttackX = 150;
    public static int playerAttackY = 175;
    public static int enemyAttackX = 60;
    public static int enemyAttackY = 175;
}
