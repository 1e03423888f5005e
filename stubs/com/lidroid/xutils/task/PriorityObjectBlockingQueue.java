/*
 * Stand-in for the xUtils 2 priority blocking queue: a linked blocking queue
 * whose elements are kept in priority order (PriorityObject's priority, first in first out among equals;
 * elements without one count as DEFAULT). Field head is the empty head node; fullyLock() and fullyUnlock() take and
 * release both locks; unlink(node, trail) unlinks a node, as PriorityQueueIterator does.
 */
package com.lidroid.xutils.task;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PriorityObjectBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {
    Node<E> head = new Node<E>(null);
    private final AtomicInteger count = new AtomicInteger();
    private final ReentrantLock takeLock = new ReentrantLock();
    private final Condition notEmpty = takeLock.newCondition();
    private final ReentrantLock putLock = new ReentrantLock();

    void fullyLock() {
        putLock.lock();
        takeLock.lock();
    }

    void fullyUnlock() {
        takeLock.unlock();
        putLock.unlock();
    }

    void unlink(Node<E> node, Node<E> trail) {
        node.value = null;
        trail.next = node.next;
        count.getAndDecrement();
    }

    private static int rank(Object o) {
        return o instanceof PriorityObject ? ((PriorityObject<?>) o).priority.ordinal() : Priority.DEFAULT.ordinal();
    }

    @Override
    public boolean offer(E e) {
        if (e == null)
            throw new NullPointerException();
        fullyLock();
        try {
            Node<E> trail = head;
            while (trail.next != null && rank(trail.next.value) <= rank(e))
                trail = trail.next;
            Node<E> node = new Node<E>(e);
            node.next = trail.next;
            trail.next = node;
            count.getAndIncrement();
            notEmpty.signal();
        } finally {
            fullyUnlock();
        }
        return true;
    }

    @Override
    public void put(E e) {
        offer(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) {
        return offer(e);
    }

    private E dequeue() {
        Node<E> h = head;
        Node<E> first = h.next;
        h.next = h;
        head = first;
        E x = first.value;
        first.value = null;
        count.getAndDecrement();
        return x;
    }

    @Override
    public E take() throws InterruptedException {
        takeLock.lockInterruptibly();
        try {
            while (count.get() == 0)
                notEmpty.await();
            return dequeue();
        } finally {
            takeLock.unlock();
        }
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        takeLock.lockInterruptibly();
        try {
            while (count.get() == 0) {
                if (nanos <= 0)
                    return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
            return dequeue();
        } finally {
            takeLock.unlock();
        }
    }

    @Override
    public E poll() {
        takeLock.lock();
        try {
            return count.get() == 0 ? null : dequeue();
        } finally {
            takeLock.unlock();
        }
    }

    @Override
    public E peek() {
        takeLock.lock();
        try {
            Node<E> first = head.next;
            return first == null ? null : first.value;
        } finally {
            takeLock.unlock();
        }
    }

    @Override
    public int size() {
        return count.get();
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE - count.get();
    }

    @Override
    public int drainTo(Collection<? super E> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {
        int n = 0;
        E x;
        while (n < maxElements && (x = poll()) != null) {
            c.add(x);
            n++;
        }
        return n;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        return new PriorityQueueIterator(this);
    }
}
