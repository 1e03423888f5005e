/*
 * Binding to SN_BluetoothLeService: hands the service and its BLE transport to the connection.
 */
package com.dortano.bluetoothle;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BleServiceConnection implements ServiceConnection {
	private final SN_BluetoothLeConnection connection;

	BleServiceConnection(SN_BluetoothLeConnection connection) {
		this.connection = connection;
	}

	/**
	 * The binder must be the service's LocalBinder, or the cast throws. The connection's transport
	 * is taken from the bound service, so ible is usable only after this has run.
	 */
	public void onServiceConnected(ComponentName name, IBinder binder) {
		connection.service = ((LocalBinder) binder).getService();
		connection.ible = connection.service.getBle();
	}

	/**
	 * Both fields are cleared so the connection keeps no stale service or transport once the bound
	 * service goes away.
	 */
	public void onServiceDisconnected(ComponentName name) {
		connection.service = null;
		connection.ible = null;
	}
}
