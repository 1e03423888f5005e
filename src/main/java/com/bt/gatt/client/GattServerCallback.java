/*
 * The server callback of this package's IBluetoothGatt: the same calls as
 * com.bluetooth.gatt.ipc.IGattServerCallback, carried under this package's descriptor by
 * GattServerCallbackStub.
 */
package com.bt.gatt.client;

import com.bluetooth.gatt.ipc.IGattServerCallback;

public interface GattServerCallback extends IGattServerCallback {
}
