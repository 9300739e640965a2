package unnamed;

/**
 * Item list with cursor and window indices; every index field starts at 0.
 */
public final class ItemHolder {

    public DoublyLinkedList items = new DoublyLinkedList();
    public int cursor = 0;
    public int startIndex;
    public int endIndex;
    public int count;

    public final  void addItem(Object item) {
        this.items.add(item);
    }
}
