/*
 * Loads a packed animation through LevelLoader and wraps it in an AnimationAdapter that reads this
 * sprite's position and flags back. Frame stepping, drawing and marker queries are then forwarded
 * to that model. getScreenX and getScreenY add offsetX and offsetY, which nothing in this class
 * assigns, so they stay 0.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    public MapRenderer model;
    public int x;
    public int y;
    public int sequence;
    public byte flags;
    private int offsetX;
    private int offsetY;

    public Sprite(String animationFile, Image[] images) {
        // Any load failure is printed and leaves model null.
        try {
            DataInputStream in = new DataInputStream((new String()).getClass().getResourceAsStream(animationFile));
            MeshData frameData = LevelLoader.load(in, images);
            this.model = new AnimationAdapter(frameData, this);
            // Copies the model's sequence field and applies it back, so sprite and model start in
            // agreement.
            this.sequence = this.model.sequence;
            this.model.setSequence(this.sequence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Sprite(int index) {
        Image[] images = new Image[SkillTable.links[index].length];

        for (int i = 0; i < images.length; ++i) {
            // Image and animation names come from index; e.g. index 3 with links {7, 9} loads
            // /image7.png, /image9.png and /anu3.anu.
            images[i] = UiUtil.loadImage(new StringBuffer().append("/image").append(SkillTable.links[index][i]).append(".png").toString());
        }

        try {
            DataInputStream in = new DataInputStream((new String()).getClass().getResourceAsStream(new StringBuffer().append("/anu").append(index).append(".anu").toString()));
            MeshData frameData = LevelLoader.load(in, images);
            this.model = new AnimationAdapter(frameData, this);
            this.sequence = this.model.sequence;
            this.model.setSequence(this.sequence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getScreenX() {
        return this.x + this.offsetX;
    }

    public final int getScreenY() {
        return this.y + this.offsetY;
    }

    public final byte getFlags() {
        return this.flags;
    }

    /**
     * True when the model shows the last frame of its current sequence.
     */
    public final boolean isLastFrame() {
        return this.model.frame == this.model.frameCount - 1;
    }

    public final void setSequence(int index) {
        // Only a change reaches the model. If the model throws for that index, sequence 0 is
        // shown, but sequence still records index.
        if (this.sequence != index) {
            try {
                this.model.setSequence(index);
            } catch (Exception e) {
                this.model.setSequence(0);
            }

            this.sequence = index;
        }

    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void advance() {
        this.model.advance();
    }

    public final void draw(Graphics g) {
        this.model.drawAll(g);
    }

    public final int getMarkerCount() {
        return this.model.countMarkers();
    }

    public final int[] getMarkerOffset(int index) {
        return this.model.getMarkerOffset(index);
    }
}
