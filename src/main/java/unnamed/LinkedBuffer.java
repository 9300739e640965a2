/*
 * Keeps objects in a circular doubly linked list around one sentinel node. Index lookups walk from
 * whichever end is nearer, and the array copy drops null entries.
 */
package unnamed;

public final class LinkedBuffer {

    // sentinel node; the list is circular through it
    private ListNode header = new ListNode(null, null, null);

    private int size = 0;

    public LinkedBuffer() {
        new ListNode(null, null, null);
        this.header.next = this.header.prev = this.header;
    }

    public final int getSize() {
        return this.size;
    }

    public final void addLast(Object obj) {
        ListNode next = this.header;
        // The new node sits between the old last node (header.prev) and the header, which makes it
        // the new last node.
        ListNode node = new ListNode(obj, next, next.prev);
        node.prev.next = node;
        node.next.prev = node;
        this.size++;
    }

    public final void clear() {
        // Relinking the sentinel to itself empties the list; the old nodes are just detached.
        this.header.next = this.header.prev = this.header;
        this.size = 0;
    }

    public final Object get(int i) {
        return nodeAt(i).value;
    }

    public final Object removeAt(int i) {
        ListNode node = nodeAt(i);
        node.prev.next = node.next;
        node.next.prev = node.prev;
        this.size--;
        return node.value;
    }

    private ListNode nodeAt(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(new StringBuffer("Index: ").append(i).append(", Size: ").append(this.size).toString());
        }
        ListNode node = this.header;
        int j;
        // Example with size 10: index 3 walks forward four steps from the sentinel, while index 7
        // walks back three steps, through 9, 8 and 7.
        if (i < (this.size >> 1)) {
            j = 0;
            while (j <= i) {
                node = node.next;
                j++;
            }
            return node;
        }
        j = this.size;
        while (j > i) {
            node = node.prev;
            j--;
        }
        return node;
    }

    public final Object[] toArray() {
        int i = 0;
        Object[] values = new Object[this.size];
        for (ListNode node = this.header.next; node != this.header; node = node.next) {
            // Null values are skipped, so if any nulls are stored, the trailing slots of the
            // size-length array stay null.
            if (node.value != null) {
                values[i] = node.value;
                i++;
            }
        }
        return values;
    }
}
