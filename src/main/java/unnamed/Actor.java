/*
 * Pairs a Sprite built from an animation id with an ordered list of int values. applyPosition
 * moves the sprite to values 1 and 2, so at least three values must be pushed before it runs.
 */
package unnamed;

/**
 * The no-argument constructor leaves values and sprite null and playing false.
 */
public final class Actor {

    public DoublyLinkedList values;
    public Sprite sprite;
    public boolean playing = false;

    public Actor() {
    }

    public Actor(int animationId) {
        this.values = new DoublyLinkedList();
        this.sprite = new Sprite(animationId);
        this.playing = true;
    }

    public final void pushValue( int value) {
        this.values.add(new Integer(value));
    }

    public final  int getValue(int index) {
        return ((Integer) this.values.get(index)).intValue();
    }

    public final void applyPosition() {
        this.sprite.setPosition(this.getValue(1), this.getValue(2));
    }
}
