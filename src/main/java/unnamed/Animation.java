package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    public AnimatedSprite renderer;
    public int x;
    public int y;
    private int currentAnimation = 0;

    public Animation(String str, Image[] imageArr) {
        try {
            this.renderer = new OffsetSprite(LevelLoader.load(new DataInputStream(new String().getClass().getResourceAsStream(str)), imageArr), this);
            this.currentAnimation = this.renderer.animIndex;
            this.renderer.setAnimation(this.currentAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setFrame(int i) {
        if (this.currentAnimation != i) {
            try {
                this.renderer.setAnimation(i);
            } catch (Exception unused) {
                this.renderer.setAnimation(0);
            }
            this.currentAnimation = i;
        }
    }

    public final void setPosition(int i, int i2) {
        this.x = i;
        this.y = i2;
    }

    public final void draw(Graphics graphics) {
        this.renderer.draw(graphics);
    }
}
