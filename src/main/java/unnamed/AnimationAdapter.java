/*
 * Connects a MapRenderer to its owning Sprite, answering transform and origin queries from the
 * sprite's current flags and screen coordinates at each call.
 */
package unnamed;

public final class AnimationAdapter extends MapRenderer {

    private Sprite owner;

    public AnimationAdapter(MeshData frameData, Sprite owner) {
        super(frameData);
        this.owner = owner;
    }

    public final byte getTransform() {
        return this.owner.getFlags();
    }

    public final int getOriginX() {
        return this.owner.getScreenX();
    }

    public final int getOriginY() {
        return this.owner.getScreenY();
    }
}
