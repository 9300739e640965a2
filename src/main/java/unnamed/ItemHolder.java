package unnamed;

/**
 * A timed effect on a battle unit, with its values in items; every int field starts at 0.
 */
public final class ItemHolder {

    public DoublyLinkedList items = new DoublyLinkedList();
    public int elapsed = 0;
    public int effectType;
    public int duration;
    public int count;

    public final  void addItem(Object item) {
        this.items.add(item);
    }
}
