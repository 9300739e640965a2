/*
 * Index-addressed list of Objects kept as a circular chain of Node cells. add and insert go
 * through insertBefore, remove goes through unlink, and each keeps size equal to the cell count.
 */
package unnamed;

/**
 * Circular list around a sentinel header. Element order runs along next links from the header,
 * so header.next is index 0.
 */
public final class DoublyLinkedList {

    private Node header = new Node(null, null, null);
    public int size = 0;

    public DoublyLinkedList() {
        this.header.next = this.header.previous = this.header;
        new Node(null, null, null);
    }

    public final void add(Object o) {
        // Inserting before the header appends, since header.previous is the last element.
        this.insertBefore(o, this.header);
    }

    public final void clear() {
        this.header.next = this.header.previous = this.header;
        this.size = 0;
    }

    public final Object get( int index) {
        return this.nodeAt(index).value;
    }

    public final void insert(int index, Object o) {
        // An index equal to size appends; any other index outside 0..size-1 makes nodeAt throw.
        this.insertBefore(o, index == this.size ? this.header : this.nodeAt(index));
    }

    public final Object remove(int index) {
        Node node = this.nodeAt(index);
        // The removed node keeps its own links; only its neighbours are rejoined.
        this.unlink(node);
        return node.value;
    }

    private Node nodeAt(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(
                    new StringBuffer().append("Index: ").append(i).append(", Size: ").append(this.size).toString());
        }
        // E.g. with size 6, index 1 takes two next steps from the header, while index 4 fails 4 <
        // 3 and takes two previous steps.
        Node n = this.header;
        // Walks next links from the front for the first half, and previous links from the back
        // otherwise.
        if (i < this.size >> 1) {
            for (int j = 0; j <= i; ++j) {
                n = n.next;
            }
        } else {
            for (int j = this.size; j > i; --j) {
                n = n.previous;
            }
        }
        return n;
    }

    private Node insertBefore(Object o, Node n) {
        Node added = new Node(o, n, n.previous);
        added.previous.next = added;
        added.next.previous = added;
        ++this.size;
        return added;
    }

    private void unlink(Node n) {
        n.previous.next = n.next;
        n.next.previous = n.previous;
        --this.size;
    }

    public final Object[] toArray() {
        Object[] array = new Object[this.size];
        int i = 0;
        Node n;
        // Null values are skipped, so each one leaves a null slot at the end of the array.
        for (n = this.header; (n = n.next) != this.header;) {
            if (n.value != null) {
                array[i++] = n.value;
            }
        }
        return array;
    }
}
