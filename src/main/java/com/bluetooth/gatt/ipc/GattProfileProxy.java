/*
 * A profile proxy over the vendor GATT service (profile type 8, the server side). It binds to the
 * service that answers the IBluetoothGatt action, turns the binder into an IBluetoothGatt through
 * BluetoothGattStub.asInterface and tells the listener, as BluetoothProfile proxies do. Where no
 * such service is installed nothing is bound and the listener is never called.
 */
package com.bluetooth.gatt.ipc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class GattProfileProxy implements BluetoothProfile {
    static final String ACTION = "com.samsung.android.sdk.bt.gatt.IBluetoothGatt";

    private final BluetoothProfile.ServiceListener listener;
    private final int profile;
    IBluetoothGatt gatt;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GattProfileProxy.this.onServiceConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GattProfileProxy.this.onServiceDisconnected();
        }
    };

    GattProfileProxy(Context context, BluetoothProfile.ServiceListener listener) {
        this(context, listener, 8);
    }

    GattProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        this.listener = listener;
        this.profile = profile;
        Intent intent = new Intent(ACTION);
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info != null && info.serviceInfo != null) {
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /** Called once the client side is ready, before the listener hears of the proxy. */
    void onBound() {
    }

    @Override
    public void onServiceConnected(IBinder service) {
        gatt = BluetoothGattStub.asInterface(service);
        onBound();
        listener.onServiceConnected(profile, this);
    }

    @Override
    public void onServiceDisconnected() {
        gatt = null;
        listener.onServiceDisconnected(profile);
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        return getDevicesMatchingConnectionStates(new int[]{STATE_CONNECTED});
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        if (gatt != null) {
            try {
                return (List<BluetoothDevice>) gatt.getConnectedDevices(states);
            } catch (RemoteException e) {
                // the service went away: no devices
            }
        }
        return new ArrayList<BluetoothDevice>();
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        return getConnectedDevices().contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
    }
}
