/*
 * One cell of DoublyLinkedList's circular chain; constructor order is value, next, previous.
 */
package unnamed;

public final class Node {

    public Object value;
    public Node next;
    public Node previous;

    public Node(Object value, Node next, Node previous) {
        this.value = value;
        this.next = next;
        this.previous = previous;
    }
}
