/*
 * Checks for the hardware step counter and keeps it counting by registering a listener that
 * ignores every event. useSensor and register both go through getStepCounter, which yields null
 * below Android 4.4 or when no step counter exists; in that case register does nothing.
 */
package com.book.douziit.jinmoer.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * 计步传感器：手机是否支持计步，以及让计步传感器保持工作
 */
public class Pedometer {
    // 整个进程只登记一次，使计步传感器持续计数
    private static SensorEventListener keepListener;

    private SensorManager sensorManager;

    public Pedometer(Context context) {
        // The application context keeps the manager from being bound to one activity or service.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    private Sensor getStepCounter() {
        // TYPE_STEP_COUNTER exists from KitKat (API 19), so older versions count as having no
        // sensor.
        if (sensorManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        return sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    }

    /**
     * 手机是否有计步传感器（4.4 以上）
     */
    public boolean useSensor() {
        return getStepCounter() != null;
    }

    /**
     * 登记计步传感器
     */
    public void register() {
        Sensor sensor = getStepCounter();
        if (sensor == null) {
            return;
        }
        // The class lock plus the null check mean only the first register call in the process adds
        // a listener. Later calls from any instance change nothing, and this code never
        // unregisters the listener.
        synchronized (Pedometer.class) {
            if (keepListener == null) {
                keepListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                };
                sensorManager.registerListener(keepListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }
}
