/*
 * Stand-in for the xUtils 2 priority blocking queue: a linked blocking queue
 * whose elements are kept in priority order (PriorityObject's priority, first in first out among equals;
 * elements without one count as DEFAULT). Field a is the empty head node; a() and b() take and
 * release both locks; a(node, trail) unlinks a node, as PriorityQueueIterator does.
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
    Node<E> a = new Node<E>(null);
    private final AtomicInteger count = new AtomicInteger();
    private final ReentrantLock takeLock = new ReentrantLock();
    private final Condition notEmpty = takeLock.newCondition();
    private final ReentrantLock putLock = new ReentrantLock();

    void a() {
        putLock.lock();
        takeLock.lock();
    }

    void b() {
        takeLock.unlock();
        putLock.unlock();
    }

    void a(Node<E> node, Node<E> trail) {
        node.value = null;
        trail.a = node.a;
        count.getAndDecrement();
    }

    private static int rank(Object o) {
        return o instanceof PriorityObject ? ((PriorityObject<?>) o).a.ordinal() : Priority.DEFAULT.ordinal();
    }

    @Override
    public boolean offer(E e) {
        if (e == null)
            throw new NullPointerException();
        a();
        try {
            Node<E> trail = a;
            while (trail.a != null && rank(trail.a.value) <= rank(e))
                trail = trail.a;
            Node<E> node = new Node<E>(e);
            node.a = trail.a;
            trail.a = node;
            count.getAndIncrement();
            notEmpty.signal();
        } finally {
            b();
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
        Node<E> head = a;
        Node<E> first = head.a;
        head.a = head;
        a = first;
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
            Node<E> first = a.a;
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
