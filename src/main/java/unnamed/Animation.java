/*
 * Pairs a sprite renderer loaded from an animation resource with a position and the index of the
 * animation now playing; setFrame switches animations only when the index changes, and draw hands
 * off to the renderer.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    public AnimatedSprite renderer;
    public int x;
    public int y;
    private int currentAnimation = 0;

    public Animation(String animationFile, Image[] images) {
        try {
            this.renderer = new OffsetSprite(LevelLoader.load(new DataInputStream(new String().getClass().getResourceAsStream(animationFile)), images), this);
            // Starts on the index the loaded data reports, so setFrame compares against that
            // rather than the field's initial 0.
            this.currentAnimation = this.renderer.animIndex;
            this.renderer.setAnimation(this.currentAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setFrame(int index) {
        if (this.currentAnimation != index) {
            try {
                this.renderer.setAnimation(index);
            } catch (Exception unused) {
                // A rejected index falls back to animation 0, but the requested index is still
                // recorded, so asking for it again does nothing.
                this.renderer.setAnimation(0);
            }
            this.currentAnimation = index;
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void draw(Graphics graphics) {
        this.renderer.draw(graphics);
    }
}
