package unnamed;

/**
 * Cell of DoublyLinkedList; the header cell carries a null value.
 */
public final class Node {

    public Object value;
    public Node previous;
    public Node next;

    public Node(Object value, Node previous, Node next) {
        this.value = value;
        this.previous = previous;
        this.next = next;
    }
}
