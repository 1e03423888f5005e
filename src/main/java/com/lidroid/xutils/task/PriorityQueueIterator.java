/*
 * Walks a PriorityObjectBlockingQueue's linked nodes in list order, taking the queue's full lock
 * for each step so producers and consumers can keep running between steps. It reads one node
 * ahead: the value next() will return is captured while the lock is held, so next() can still hand
 * back a value whose node was taken in the meantime. Nodes with a null value are skipped. A node
 * linked to itself sends the walk back to the queue's current first node.
 */
package com.lidroid.xutils.task;

import java.util.Iterator;
import java.util.NoSuchElementException;

class PriorityQueueIterator implements Iterator {
    final PriorityObjectBlockingQueue owner;

    /**
     * The last node returned by next().  Reset to null if this node is removed
     * via remove().
     */
    private Node lastReturned;

    /**
     * The next node to return in next()
     */
    private Node next;

    /**
     * Element to return in next()
     */
    private Object nextValue;

    PriorityQueueIterator(PriorityObjectBlockingQueue owner) {
        this.owner = owner;
        owner.fullyLock();
        try {
            // head is a sentinel with no element, so the first element is head.next.
            this.next = owner.head.next;
            if (this.next != null) {
                this.nextValue = this.next.getValue();
            }
        } finally {
            owner.fullyUnlock();
        }
    }

    /**
     * Advances next.
     */
    private Node nextNode(Node node) {
        while (true) {
            Node successor = node.next;
            if (successor == node) {
                // A node pointing at itself is no longer in the list, so the walk restarts from
                // the current first node.
                return this.owner.head.next;
            }
            // Stops at the end of the list or at the first node still holding a value, passing
            // over null-valued nodes.
            if (successor == null || successor.getValue() != null) {
                return successor;
            }
            node = successor;
        }
    }

    @Override
    public boolean hasNext() {
        return this.next != null;
    }

    @Override
    public Object next() {
        this.owner.fullyLock();
        Object value;
        try {
            // Checked under the lock. A hasNext that returned true before another thread's change
            // still sees next as it was set here.
            if (this.next == null) {
                throw new NoSuchElementException();
            }
            value = this.nextValue;
            this.lastReturned = this.next;
            this.next = this.nextNode(this.next);
            Node following = this.next;
            Object followingValue;
            if (following == null) {
                followingValue = null;
            } else {
                followingValue = following.getValue();
            }
            this.nextValue = followingValue;
        } finally {
            this.owner.fullyUnlock();
        }
        return value;
    }

    @Override
    public void remove() {
        // remove is allowed once per next(), because lastReturned is cleared below.
        if (this.lastReturned == null) {
            throw new IllegalStateException();
        }
        this.owner.fullyLock();
        try {
            Node removed = this.lastReturned;
            this.lastReturned = null;
            Node trail = this.owner.head;
            Node following = trail.next;
            // Finds the predecessor by walking from head, since unlink needs it. If the node is no
            // longer in the list, the loop ends and nothing is removed.
            for (Node node = following; node != null; node = following) {
                if (node == removed) {
                    this.owner.unlink(node, trail);
                    return;
                }
                following = node.next;
                trail = node;
            }
        } finally {
            this.owner.fullyUnlock();
        }
    }
}
