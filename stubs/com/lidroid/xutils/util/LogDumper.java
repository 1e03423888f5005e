/*
 * Stand-in for the xUtils 2 log dumper thread: writes the lines of the
 * process's log (`logcat -v time`, those naming the given pid) into a file of the given folder
 * until stopLogs() stops it. Where no logcat program can be run (a desktop JVM) the file stays empty.
 */
package com.lidroid.xutils.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogDumper extends Thread {
    private final String pid;
    private final FileOutputStream out;
    private volatile boolean running = true;
    private volatile Process process;

    public LogDumper(LogcatHelper helper, String pid, String dir) {
        this.pid = pid;
        String name = "log-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
        FileOutputStream o = null;
        try {
            o = new FileOutputStream(new File(dir, name), true);
        } catch (FileNotFoundException ex) {
            running = false;
        }
        this.out = o;
    }

    /** Stops dumping. */
    public void stopLogs() {
        running = false;
        Process p = process;
        if (p != null)
            p.destroy();
    }

    @Override
    public void run() {
        if (out == null)
            return;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line;
            while (running && (line = reader.readLine()) != null) {
                if (line.contains(pid)) {
                    out.write((line + "\n").getBytes());
                }
            }
        } catch (IOException ex) {
            // no logcat here, or it was stopped: nothing more to write
        } finally {
            if (process != null)
                process.destroy();
            try {
                out.close();
            } catch (IOException ex) {
                // already closed
            }
        }
    }
}
