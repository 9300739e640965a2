/*
 * Holds a count of one material kind, which callers raise and lower, and the icon image loaded
 * once at construction from the kind's entry in MaterialData.iconNumbers.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SkillIcon {

    public int count;
    public int kind;
    public Image icon;

    /**
     * Starts the count at one item.
     */
    public SkillIcon(int materialKind) {
        kind = materialKind;
        count = 1;
        // kind must index MaterialData.iconNumbers. A stored value of 3 loads "/icon3.png".
        icon = UiUtil.loadImage(new StringBuffer().append("/icon").append(MaterialData.iconNumbers[kind]).append(".png").toString());
    }

    public SkillIcon(int materialKind, int amount) {
        kind = materialKind;
        count = amount;
        icon = UiUtil.loadImage(new StringBuffer().append("/icon").append(MaterialData.iconNumbers[kind]).append(".png").toString());
    }

    public void addCount(int amount){
        count += amount;
    }

    /**
     * Subtracts without any floor, so the count can go below zero.
     */
    public void removeCount(int amount){
        count -= amount;
    }
}
