/*
 * Prepares a log directory and starts or stops a LogDumper that writes this process's logs there.
 * getInstance creates the single instance on its first call with that call's context, and later
 * contexts are ignored. start reuses the current dumper or creates one; stop ends it and drops the
 * reference, so the next start builds a new one.
 */
package com.lidroid.xutils.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LogcatHelper {

    private static LogcatHelper instance = null;
    private LogDumper logcat = null;
    private static String logDir;
    private int pid;

    private LogcatHelper(Context context) {
        init(context);
        pid = android.os.Process.myPid();
    }

    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    public void init(Context context) {
        // External storage is used when it is mounted; otherwise the app's private files directory
        // is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Dortano";
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "miniGPS";

        }
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    public void start() {
        if (logcat == null) {
            logcat = new LogDumper(this, String.valueOf(pid), logDir);
        }
        logcat.start();
    }

    public void stop() {
        if (logcat != null) {
            logcat.stopLogs();
            logcat = null;
        }
    }


}
