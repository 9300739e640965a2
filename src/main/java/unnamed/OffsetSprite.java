/*
 * Sprite drawn relative to an Animation object's position, which is read at each draw; its mirror
 * mode is always 0.
 */
package unnamed;

public final class OffsetSprite extends AnimatedSprite
{
    private Animation offset;

    public OffsetSprite(final MeshData data, final Animation offset) {
        super(data);
        this.offset = offset;
    }

    public final int getOffsetX() {
        return this.offset.x;
    }

    public final int getOffsetY() {
        return this.offset.y;
    }

    public final byte getMirror() {
        return 0;
    }
}
