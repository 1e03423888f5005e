/*
 * A binder that hands local clients the SN_BluetoothLeService instance it was created with.
 */
package com.dortano.bluetoothle;

import android.os.Binder;

public class LocalBinder extends Binder {

	final SN_BluetoothLeService service;

	public LocalBinder(SN_BluetoothLeService service) {
		this.service = service;
	}

	public SN_BluetoothLeService getService() {
		return service;
	}
}
