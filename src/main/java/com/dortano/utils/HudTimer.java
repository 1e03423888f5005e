/*
 * Runnable that, while running, sleeps a fixed period, then counts a tick and hands its code to
 * ErrorHandler.sendEmpty, repeating until stop() is called.
 */
package com.dortano.utils;

import com.dortano.handler.ErrorHandler;

/**
 * 异常线程函数
 */
public class HudTimer implements Runnable {

    private int code = 0;
    private int ticks = 0;
    private int periodMs = 0;
    private boolean running = true;

    public HudTimer(int code) {
        this.code = code;
        // Only codes 32768, 32769 and 32770 get a period; any other code leaves running false, so
        // run returns at once.
        switch (this.code) {
            case 32768:
                periodMs = 200;
                break; // 每0.2秒
            case 32769:
                periodMs = 1000;
                break; // 每1秒
            case 32770:
                periodMs = 20000;
                break; // 每20秒
            default:
                running = false;
                break;
        }
    }

    public void stop() {
        this.running = false;
        this.ticks = 0;
    }

    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    public int getTicks() {
        return this.ticks;
    }

    @Override
    public void run() {
        // stop() during a sleep does not cut it short: the sleep finishes, one more tick is
        // counted and the code sent before the loop exits; exceptions are printed and the loop
        // goes on.
        while (this.running) {
            try {
                Thread.sleep(this.periodMs);
                this.ticks++;
                ErrorHandler.sendEmpty(this.code);

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Hud_Timer thread error:" + e);
            }
        }
        this.ticks = 0;
    }
}
