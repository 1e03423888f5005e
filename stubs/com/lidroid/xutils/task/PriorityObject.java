/*
 * Stand-in for the xUtils 2 priority object: an object with the priority
 * the queue orders it by.
 */
package com.lidroid.xutils.task;

public class PriorityObject<E> {
    public final Priority priority;
    public final E obj;

    public PriorityObject(Priority priority, E obj) {
        this.priority = priority == null ? Priority.DEFAULT : priority;
        this.obj = obj;
    }
}
