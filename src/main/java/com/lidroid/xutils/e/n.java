package com.lidroid.xutils.e;

public class n extends k<Runnable> implements Runnable {

    public n(b cbTaskExecutor, Runnable runnable) {
        super(cbTaskExecutor, runnable);
    }

    @Override
    public void run() {
        b_3.run();
    }
}
