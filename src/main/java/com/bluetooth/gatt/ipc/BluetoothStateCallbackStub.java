/*
 * Extends the platform's state-change callback stub and keeps the HealthProfileProxy passed to its
 * constructor.
 */
package com.bluetooth.gatt.ipc;

import android.bluetooth.IBluetoothStateChangeCallback;

final class BluetoothStateCallbackStub extends IBluetoothStateChangeCallback.Stub {
    private HealthProfileProxy owner;

    BluetoothStateCallbackStub(HealthProfileProxy healthprofileproxy) {
        owner = healthprofileproxy;
    }
}
