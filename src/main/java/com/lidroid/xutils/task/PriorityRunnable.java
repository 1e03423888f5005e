/*
 * Pairs a Runnable with a Priority so a priority queue can order it; run simply delegates.
 */
package com.lidroid.xutils.task;

public class PriorityRunnable extends PriorityObject<Runnable> implements Runnable {

    public PriorityRunnable(Priority priority, Runnable runnable) {
        super(priority, runnable);
    }

    @Override
    public void run() {
        obj.run();
    }
}
