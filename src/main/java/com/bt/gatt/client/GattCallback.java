/*
 * The client callback of this package's IBluetoothGatt: the same calls as
 * com.bluetooth.gatt.ipc.IGattClientCallback, carried under this package's descriptor by
 * GattCallbackStub.
 */
package com.bt.gatt.client;

import com.bluetooth.gatt.ipc.IGattClientCallback;

public interface GattCallback extends IGattClientCallback {
}
