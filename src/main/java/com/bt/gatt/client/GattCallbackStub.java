/*
 * Binder side of GattCallback: the transactions of com.bluetooth.gatt.ipc.GattClientCallbackStub
 * under this package's descriptor. asInterface gives the service a Proxy that sends them.
 */
package com.bt.gatt.client;

import android.os.IBinder;
import android.os.IInterface;

import com.bluetooth.gatt.ipc.GattClientCallbackStub;

public abstract class GattCallbackStub extends GattClientCallbackStub implements GattCallback {
    public static final String DESCRIPTOR = "com.broadcom.bt.gatt.IBluetoothGattCallback";

    public GattCallbackStub() {
        super(DESCRIPTOR);
    }

    public static GattCallback asInterface(IBinder binder) {
        if (binder == null)
            return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof GattCallback)
            return (GattCallback) local;
        return new Proxy(binder);
    }

    static class Proxy extends GattClientCallbackStub.Proxy implements GattCallback {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }
    }
}
