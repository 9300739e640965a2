/*
 * Holds one board gem's position, type, level and row/column check flags. The frame-array
 * constructor builds an animated sprite and keeps the default fields, while the field constructor
 * sets board values and leaves sprite null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** 宝石数据：位置、材质类型、等级、行/列检查标记，以及四项标记 */
public final class Gem {

    /** 四项标记 */
    public boolean[] swapTried;

    public int posX = 0;
    public int posY = 0;
    public boolean playingAnimation;
    public int type = 0;
    /**
     * Both constructors start it at -1.
     */
    public int clearEffect = -1;
    public int level;
    public boolean rowChecked = false;
    public boolean columnChecked = false;
    public Sprite sprite;

    /** 用于加载宝石动画帧的构造 */
    public Gem(Image[] frames) {
        swapTried = new boolean[4];
        sprite = new Sprite("/gem.anu", frames);
        playingAnimation = false;
    }

    /** 直接指定属性的构造 */
    public Gem(int x, int y, int gemType, int gemLevel) {
        posX = x;
        posY = y;
        type = gemType;
        clearEffect = -1;
        rowChecked = false;
        columnChecked = false;
        level = gemLevel;
        swapTried = new boolean[4];
        playingAnimation = false;
    }
}
