/*
 * Debug output helpers that write to Logcat, print stack traces or write to stdout, all gated by
 * one static flag.
 */
package com.dortano.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Starts false and nothing in the class sets it, so every method here returns without output.
     */
    private static boolean enabled = false;

    public static void log(final String key, final String value) {
        if (enabled) {
            Log.d(key, value);
        }
    }

    public static void logCreate(final String name) {
        if (enabled) {
            Log.d(name, "onCreate");
        }
    }

    public static void logError(final Exception e) {
        if (enabled) {
            e.printStackTrace();
        }
    }

    public static void system(final String key, final String value) {
        if (enabled) {
            System.out.println(key + "->" + value);
        }
    }

}
