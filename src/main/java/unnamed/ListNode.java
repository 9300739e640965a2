/*
 * Node of a doubly linked list holding one value plus next and previous links.
 */
package unnamed;

/**
 * 双向链表节点。
 */
final class ListNode {
    Object value;
    ListNode next;
    ListNode prev;

    ListNode(Object value, ListNode next, ListNode prev) {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
