package unnamed;

import javax.microedition.lcdui.Image;

/** 宝石数据：位置、材质类型、等级、选中/锁定状态，以及四项标记 */
public final class Gem {

    /** 四项标记 */
    public boolean[] socketed;

    public int posX = 0;
    public int posY = 0;
    public boolean hidden;
    public int type = 0;
    public int slot = -1;
    public int level;
    public boolean selected = false;
    public boolean locked = false;
    public Sprite sprite;

    /** 用于加载宝石动画帧的构造 */
    public Gem(Image[] frames) {
        socketed = new boolean[4];
        sprite = new Sprite("/gem.anu", frames);
        hidden = false;
    }

    /** 直接指定属性的构造 */
    public Gem(int attrType, int elite, int colorType, int routeType) {
        posX = attrType;
        posY = elite;
        type = colorType;
        slot = -1;
        selected = false;
        locked = false;
        level = routeType;
        socketed = new boolean[4];
        hidden = false;
    }
}
