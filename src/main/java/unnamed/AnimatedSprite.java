/*
 * Plays a frame animation whose frames are lists of draw commands stored in the tables of a shared
 * MeshData. setAnimation picks an animation and its first frame, and advanceFrame counts ticks to
 * step or wrap frames. draw replays the current frame's commands: image regions, arcs, lines,
 * rectangles and rounded rectangles. Subclasses supply an origin and a mirror mode through
 * getOffsetX, getOffsetY and getMirror, which draw applies to every command. frameId is the state
 * shared between the frame methods and draw, naming the table row currently shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AnimatedSprite
{
    /**
     * Read-only here. sequenceRanges holds two entries per animation, its first and last global frame,
     * and frameTable holds four per frame, with the frame id at slot 0 and the duration in ticks
     * at slot 1.
     */
    private MeshData data;
    public int animIndex;
    private int frameCount;
    public int frameIndex;
    /**
     * Ticks spent on the current frame; setFrame resets it to 0.
     */
    private int tickCounter;
    private int frameId;
    /**
     * Reused buffer returned by getFrameParams, so each call overwrites what earlier callers
     * received.
     */
    private int[] frameParams;

    public AnimatedSprite(final MeshData data) {
        super();
        this.frameParams = new int[4];
        this.data = data;
    }
    
    /**
     * Sets frameCount and the current frame id that advanceFrame and draw rely on; a first frame
     * of 10 and a last of 13 give 4 frames.
     */
    public final void setAnimation(final int animIndex) {
        this.animIndex = animIndex;
        final int base = this.animIndex << 1;
        this.frameCount = this.data.sequenceRanges[base + 1] - this.data.sequenceRanges[base] + 1;
        this.setFrame(0);
    }
    
    public final int getFrameCount() {
        return this.frameCount;
    }
    
    /**
     * Recomputes frameId from the public animIndex and frameIndex, so the result holds even if
     * those were assigned directly, then copies the four groupBounds values for that id.
     */
    public final int[] getFrameParams() {
        final int frame = this.data.sequenceRanges[this.animIndex << 1] + this.frameIndex;
        this.frameId = this.data.frameTable[frame << 2];
        for (int i = 0; i < 4; ++i) {
            this.frameParams[i] = this.data.groupBounds[(this.frameId << 2) + i];
        }
        return this.frameParams;
    }
    
    /**
     * Frame numbers in sequenceRanges are global, so the animation's first frame is added to the local
     * index; each global frame owns four frameTable slots, hence the shift by 2.
     */
    private void setFrame(final int frameIndex) {
        this.frameIndex = frameIndex;
        this.tickCounter = 0;
        final int frame = this.data.sequenceRanges[this.animIndex << 1] + frameIndex;
        this.frameId = this.data.frameTable[frame << 2];
    }
    
    public final void advanceFrame() {
        final int frame = this.data.sequenceRanges[this.animIndex << 1] + this.frameIndex;
        // The switching call leaves the counter at 1 after setFrame resets it, so with a duration
        // of 3 a frame stays current for three calls, counting the one that switched to it.
        if (this.tickCounter >= this.data.frameTable[(frame << 2) + 1]) {
            // Setting -1 makes the shared setFrame(frameIndex + 1) wrap to frame 0 after the last
            // frame, so animations loop.
            if (this.frameIndex >= this.frameCount - 1) {
                this.frameIndex = -1;
            }
            this.setFrame(this.frameIndex + 1);
        }
        ++this.tickCounter;
    }
    
    /**
     * groupCommandRanges gives each frame id a start and an end index into commands, where each command
     * is four shorts: shape index, x, y and type.
     */
    public final void draw(final Graphics graphics) {
        int i = this.data.groupCommandRanges[this.frameId << 1];
        final int end = this.data.groupCommandRanges[(this.frameId << 1) + 1];
        while (i < end) {
            final short shapeIndex = this.data.commands[i++];
            final short x = this.data.commands[i++];
            final short y = this.data.commands[i++];
            final byte type = (byte)this.data.commands[i++];
            // Even types draw a region of an image; the upper bits select the image
            if ((type & 1) == 0) {
                final byte imageIndex = (byte)((type & 0xF8) >> 3);
                // Bits 1-2 give a transform from 0 to 3 that is combined with the sprite's mirror
                // mode; type 0x1A, for example, gives image 3 and transform 1.
                final byte transform = (byte)((type & 7) >> 1);
                // Each region is four shorts: x, y, width and height within the source image.
                int regionIndex = shapeIndex << 2;
                final short regionX = this.data.regions[regionIndex++];
                final short regionY = this.data.regions[regionIndex++];
                final short regionWidth = this.data.regions[regionIndex++];
                final short regionHeight = this.data.regions[regionIndex];
                final byte mirror = this.getMirror();
                final byte combined;
                // Treats the modes as flips, 1 horizontal and 2 vertical: equal modes cancel to 0,
                // two different non-zero modes give their XOR (1 and 2 give 3, 3 and 1 give 2), and
                // otherwise one of them is 0, so the sum is the other.
                if (transform == mirror) {
                    combined = 0;
                }
                else if (transform != 0 && mirror != 0) {
                    combined = (byte)(transform ^ mirror);
                }
                else {
                    combined = (byte)(transform + mirror);
                }
                int drawX = x;
                int drawY = y;
                // Flips the position around the sprite origin: x 5 with width 10 draws at -15,
                // covering -15 to -5 instead of 5 to 15.
                if (mirror == 1) {
                    drawX = -x - regionWidth;
                }
                else if (mirror == 2) {
                    drawY = -y - regionHeight;
                }
                else if (mirror == 3) {
                    drawX = -x - regionWidth;
                    drawY = -y - regionHeight;
                }
                final int left = drawX + this.getOffsetX();
                final int top = drawY + this.getOffsetY();
                // Map the mirror flags to Sprite transforms
                int spriteTransform = 0;
                // A horizontal flip uses TRANS_MIRROR, a vertical flip uses TRANS_MIRROR_ROT180,
                // which equals a vertical flip, and both flips together make a half turn.
                switch (combined) {
                    case 0:
                        spriteTransform = 0; // TRANS_NONE
                        break;
                    case 1:
                        spriteTransform = 2; // TRANS_MIRROR
                        break;
                    case 2:
                        spriteTransform = 1; // TRANS_MIRROR_ROT180
                        break;
                    case 3:
                        spriteTransform = 3; // TRANS_ROT180
                        break;
                    default:
                        break;
                }
                // Anchor 20 is TOP | LEFT
                graphics.drawRegion((Image)this.data.images[imageIndex], regionX, regionY, regionWidth, regionHeight, spriteTransform, left, top, 20);
                continue;
            }
            // Odd types pick a primitive and its table: 1 and 3 are arcs, 5 lines, 7 and 9
            // rectangles, and 11 and 13 rounded rectangles, with the higher code of each pair
            // filled; any other odd type draws nothing.
            switch (type) {
                case 1:
                case 3: {
                    // Five values per arc: width, height, start angle, arc angle and colour.
                    final int base = shapeIndex * 5;
                    final int width = this.data.arcs[base];
                    final int height = this.data.arcs[base + 1];
                    final int startAngle = this.data.arcs[base + 2];
                    final int arcAngle = this.data.arcs[base + 3];
                    final int color = this.data.arcs[base + 4];
                    final boolean filled = type == 3;
                    final byte mirror = this.getMirror();
                    int drawY = y;
                    int drawX = x;
                    int angle = startAngle;
                    if (mirror == 1) {
                        drawX = -x - width;
                        // A horizontal flip reflects angles around 90 degrees while keeping the
                        // span, so start 0 with span 90 becomes start 90.
                        angle = (180 - (startAngle + arcAngle)) % 360;
                    }
                    else if (mirror == 2) {
                        drawY = -y - height;
                        // A vertical flip reflects around 0 degrees: start 0 with span 90 becomes
                        // 270, covering 270 to 360.
                        angle = (360 - (startAngle + arcAngle)) % 360;
                    }
                    else if (mirror == 3) {
                        drawX = -x - width;
                        drawY = -y - height;
                        // Flipping both ways is a half turn, so only the start angle moves by 180
                        // degrees.
                        angle = (startAngle + 180) % 360;
                    }
                    final int left = drawX + this.getOffsetX();
                    final int top = drawY + this.getOffsetY();
                    graphics.setColor(color);
                    if (filled) {
                        graphics.fillArc(left, top, width, height, angle, arcAngle);
                        break;
                    }
                    graphics.drawArc(left, top, width, height, angle, arcAngle);
                    break;
                }
                case 5: {
                    // Three values per line: the end point and the colour. The command's x and y
                    // are the start point, and mirroring negates both ends with no width term.
                    final int base = shapeIndex * 3;
                    final int endX = this.data.lines[base];
                    final int endY = this.data.lines[base + 1];
                    final int color = this.data.lines[base + 2];
                    final byte mirror = this.getMirror();
                    int toX = endX;
                    int toY = endY;
                    int fromY = y;
                    int fromX = x;
                    if (mirror == 1) {
                        fromX = -x;
                        toX = -endX;
                    }
                    else if (mirror == 2) {
                        fromY = -y;
                        toY = -endY;
                    }
                    else if (mirror == 3) {
                        fromX = -x;
                        toX = -endX;
                        fromY = -y;
                        toY = -endY;
                    }
                    final int x1 = fromX + this.getOffsetX();
                    final int x2 = toX + this.getOffsetX();
                    final int y1 = fromY + this.getOffsetY();
                    final int y2 = toY + this.getOffsetY();
                    graphics.setColor(color);
                    graphics.drawLine(x1, y1, x2, y2);
                    break;
                }
                case 7:
                case 9: {
                    // Three values per rectangle: width, height and colour.
                    final int base = shapeIndex * 3;
                    final int width = this.data.rects[base];
                    final int height = this.data.rects[base + 1];
                    final int color = this.data.rects[base + 2];
                    final boolean filled = type == 9;
                    graphics.setColor(color);
                    final byte mirror = this.getMirror();
                    int drawX = x;
                    int drawY = y;
                    if (mirror == 1) {
                        drawX = -x - width;
                    }
                    else if (mirror == 2) {
                        drawY = -y - height;
                    }
                    else if (mirror == 3) {
                        drawX = -x - width;
                        drawY = -y - height;
                    }
                    final int left = drawX + this.getOffsetX();
                    final int top = drawY + this.getOffsetY();
                    if (filled) {
                        graphics.fillRect(left, top, width, height);
                        break;
                    }
                    graphics.drawRect(left, top, width, height);
                    break;
                }
                case 11:
                case 13: {
                    // Five values per rounded rectangle: width, height, corner arc width, corner
                    // arc height and colour.
                    final int base = shapeIndex * 5;
                    final int width = this.data.roundRects[base];
                    final int height = this.data.roundRects[base + 1];
                    final int arcWidth = this.data.roundRects[base + 2];
                    final int arcHeight = this.data.roundRects[base + 3];
                    final int color = this.data.roundRects[base + 4];
                    final boolean filled = type == 13;
                    final byte mirror = this.getMirror();
                    int drawY = y;
                    int drawX = x;
                    if (mirror == 1) {
                        drawX = -x - width;
                    }
                    else if (mirror == 2) {
                        drawY = -y - height;
                    }
                    else if (mirror == 3) {
                        drawX = -x - width;
                        drawY = -y - height;
                    }
                    final int left = drawX + this.getOffsetX();
                    final int top = drawY + this.getOffsetY();
                    graphics.setColor(color);
                    if (filled) {
                        graphics.fillRoundRect(left, top, width, height, arcWidth, arcHeight);
                        break;
                    }
                    graphics.drawRoundRect(left, top, width, height, arcWidth, arcHeight);
                    break;
                }
            }
        }
    }

    protected abstract byte getMirror();

    /**
     * Added to every command's position after mirroring, so flips happen around the sprite's own
     * origin.
     */
    protected abstract int getOffsetX();

    protected abstract int getOffsetY();
}
