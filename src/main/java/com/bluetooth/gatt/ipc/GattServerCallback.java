/*
 * Server-side listener for server state, added services, connection changes, read and write
 * requests on characteristics and descriptors, execute-write requests and notifications.
 */
package com.bluetooth.gatt.ipc;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks for Gatt server events. Every method does nothing by default;
 * subclasses override the ones they need.
 */

public abstract class GattServerCallback {

    public void onServerStateChanged(int newState) {
    }

    public void onServiceAdded(int status, GattService service) {
    }

    public void onServerConnectionChanged(BluetoothDevice device, int status, int connected) {
    }

    /**
     * Read events carry the device, a request id and a byte offset together with the target
     * characteristic or descriptor.
     */
    public void onServerCharacteristicRead(BluetoothDevice device, int requestId, int offset, GattCharacteristic characteristic) {
    }

    public void onServerDescriptorRead(BluetoothDevice localDevice, int requestId, int offset, GattDescriptor descriptor) {
    }

    /**
     * Write events add two flags, the offset and the new bytes; the flag names differ between the
     * characteristic and descriptor versions.
     */
    public void onServerCharacteristicWrite(BluetoothDevice localDevice, int requestId, GattCharacteristic characteristic,
                                            boolean preparedWrite, boolean isReliable,
                                            int offset, byte[] newValue) {
    }

    public void onServerDescriptorWrite(BluetoothDevice localDevice, int requestId, GattDescriptor descriptor,
                                        boolean preparedWrite, boolean responseNeeded,
                                        int offset, byte[] value) {
    }

    public void onServerExecuteWrite(BluetoothDevice localDevice, int requestId, boolean execute) {
    }

    public void onServerNotification(BluetoothDevice localDevice, int status, byte[] value) {
    }

}
