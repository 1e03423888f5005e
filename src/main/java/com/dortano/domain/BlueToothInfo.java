/*
 * Serializable holder that pairs a Bluetooth device with its name, signal strength and an integer
 * type, filled and read through plain accessors with no checks.
 */
package com.dortano.domain;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class BlueToothInfo implements Serializable {
    private BluetoothDevice device;
    private String name;
    private int rssi;
    private int type;

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public String getName() {
        return this.name;
    }

    public int getRssi() {
        return this.rssi;
    }

    public int getType() {
        return this.type;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setType(int type) {
        this.type = type;
    }
}
