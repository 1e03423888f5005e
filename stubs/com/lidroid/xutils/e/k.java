/*
 * Stand-in for the xUtils 2 priority object (obfuscated name e.k): an object with the priority
 * the queue orders it by. b_3 is the name e.n reads the object under.
 */
package com.lidroid.xutils.e;

public class k<E> {
    public final b a;
    public final E b_3;

    public k(b priority, E obj) {
        this.a = priority == null ? b.DEFAULT : priority;
        this.b_3 = obj;
    }
}
