package com.lidroid.xutils.task;

public class PriorityRunnable extends PriorityObject<Runnable> implements Runnable {

    public PriorityRunnable(Priority cbTaskExecutor, Runnable runnable) {
        super(cbTaskExecutor, runnable);
    }

    @Override
    public void run() {
        b_3.run();
    }
}
