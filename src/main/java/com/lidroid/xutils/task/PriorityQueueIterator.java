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
        owner.a();
        try {
            this.next = owner.a.a;
            if (this.next != null) {
                this.nextValue = this.next.b();
            }
        } finally {
            owner.b();
        }
    }

    /**
     * Advances next.
     */
    private Node nextNode(Node node) {
        while (true) {
            Node successor = node.a;
            if (successor == node) {
                return this.owner.a.a;
            }
            if (successor == null || successor.b() != null) {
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
        this.owner.a();
        Object value;
        try {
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
                followingValue = following.b();
            }
            this.nextValue = followingValue;
        } finally {
            this.owner.b();
        }
        return value;
    }

    @Override
    public void remove() {
        if (this.lastReturned == null) {
            throw new IllegalStateException();
        }
        this.owner.a();
        try {
            Node removed = this.lastReturned;
            this.lastReturned = null;
            Node trail = this.owner.a;
            Node following = trail.a;
            for (Node node = following; node != null; node = following) {
                if (node == removed) {
                    this.owner.a(node, trail);
                    return;
                }
                following = node.a;
                trail = node;
            }
        } finally {
            this.owner.b();
        }
    }
}
