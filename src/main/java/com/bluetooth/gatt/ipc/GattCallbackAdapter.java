/*
 * Client-side listener for device state, value, data and connection changes and for characteristic
 * and descriptor reads and writes.
 */
package com.bluetooth.gatt.ipc;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks for Gatt client events. Every method does nothing by default;
 * subclasses override the ones they need.
 */

public abstract class GattCallbackAdapter {
    public void onStateChanged(int state) {
    }

    public void onDeviceStateChanged(BluetoothDevice bluetoothDevice, int status) {
    }

    public void onDeviceValueChanged(BluetoothDevice bluetoothDevice, int isStable, int weight) {
    }

    /**
     * The data length is passed as its own argument next to the vendor byte array.
     */
    public void onDeviceDataChanged(BluetoothDevice bluetoothDevice, int length, byte[] vendorData) {
    }

    /**
     * Receives the characteristic object itself, so a handler reads the current bytes through
     * getValue.
     */
    public void onCharacteristicChanged(GattCharacteristic bluetoothGattCharacteristic) {
    }

    public void onCharacteristicRead(GattCharacteristic bluetoothGattCharacteristic, int status) {
    }

    public void onDescriptorRead(GattDescriptor bluetoothGattDescriptor, int status) {
    }

    public void onDeviceConnectionChanged(BluetoothDevice bluetoothDevice, int newState) {
    }

    public void onDeviceWriteResult(BluetoothDevice bluetoothDevice, int status, int rssi) {
    }

    public void onCharacteristicWrite(GattCharacteristic bluetoothGattCharacteristic, int status) {
    }

    public void onDescriptorWrite(GattDescriptor bluetoothGattDescriptor, int status) {
    }
}
