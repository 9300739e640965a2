/*
 * Sprite drawn relative to an Animation object's position, which is read at each draw; its mirror
 * mode is always 0.
 */
package unnamed;

public final class OffsetSprite extends AnimatedSprite
{
    private Animation owner;

    public OffsetSprite(final MeshData data, final Animation owner) {
        super(data);
        this.owner = owner;
    }

    public final int getOffsetX() {
        return this.owner.x;
    }

    public final int getOffsetY() {
        return this.owner.y;
    }

    public final byte getMirror() {
        return 0;
    }
}
