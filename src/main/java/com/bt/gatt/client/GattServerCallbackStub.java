/*
 * Binder side of GattServerCallback: the transactions of
 * com.bluetooth.gatt.ipc.GattServerCallbackStub under this package's descriptor. asInterface gives
 * the service a Proxy that sends them.
 */
package com.bt.gatt.client;

import android.os.IBinder;
import android.os.IInterface;

public abstract class GattServerCallbackStub extends com.bluetooth.gatt.ipc.GattServerCallbackStub implements GattServerCallback {
    public static final String DESCRIPTOR = "com.broadcom.bt.gatt.IBluetoothGattServerCallback";

    public GattServerCallbackStub() {
        super(DESCRIPTOR);
    }

    public static GattServerCallback asInterface(IBinder binder) {
        if (binder == null)
            return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof GattServerCallback)
            return (GattServerCallback) local;
        return new Proxy(binder);
    }

    static class Proxy extends com.bluetooth.gatt.ipc.GattServerCallbackStub.Proxy implements GattServerCallback {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }
    }
}
