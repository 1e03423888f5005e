/*
 * Stand-in for the xUtils 2 priority object: an object with the priority
 * the queue orders it by. b_3 is the name PriorityRunnable reads the object under.
 */
package com.lidroid.xutils.task;

public class PriorityObject<E> {
    public final Priority a;
    public final E b_3;

    public PriorityObject(Priority priority, E obj) {
        this.a = priority == null ? Priority.DEFAULT : priority;
        this.b_3 = obj;
    }
}
