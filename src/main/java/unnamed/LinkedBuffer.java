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
        ListNode listNode = this.header;
        LinkedBuffer linkedBuffer = this;
        ListNode listNode2 = new ListNode(obj, listNode, listNode.prev);
        listNode2.prev.next = listNode2;
        listNode2.next.prev = listNode2;
        linkedBuffer.size++;
    }

    public final void clear() {
        this.header.next = this.header.prev = this.header;
        this.size = 0;
    }

    public final Object get(int i) {
        ListNode nodeAt = nodeAt(i);
        Object obj = nodeAt.value;
        return obj;
    }

    public final Object removeAt(int i) {
        ListNode nodeAt = nodeAt(i);
        LinkedBuffer linkedBuffer = this;
        nodeAt.prev.next = nodeAt.next;
        nodeAt.next.prev = nodeAt.prev;
        linkedBuffer.size--;
        ListNode listNode = nodeAt;
        Object obj = listNode.value;
        return obj;
    }

    private ListNode nodeAt(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(new StringBuffer("Index: ").append(i).append(", Size: ").append(this.size).toString());
        }
        ListNode listNode = this.header;
        int i2;
        if (i < (this.size >> 1)) {
            i2 = 0;
            while (i2 <= i) {
                listNode = listNode.next;
                i2++;
            }
            return listNode;
        }
        i2 = this.size;
        while (i2 > i) {
            listNode = listNode.prev;
            i2--;
        }
        return listNode;
    }

    public final Object[] toArray() {
        int i = 0;
        Object[] objArr = new Object[this.size];
        for (ListNode listNode = this.header.next; listNode != this.header; listNode = listNode.next) {
            if (listNode.value != null) {
                objArr[i] = listNode.value;
                i++;
            }
        }
        return objArr;
    }
}
