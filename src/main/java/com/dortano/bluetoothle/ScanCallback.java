/*
 * LE scan callback handed to GattBleManager's adapter; scanning itself is done by BleScanner, so
 * this only logs what it is given.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dortano.utils.LogUtil;

class ScanCallback implements BluetoothAdapter.LeScanCallback {
	private final GattBleManager manager;

	ScanCallback(GattBleManager manager) {
		this.manager = manager;
	}

	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		LogUtil.log("GattBleManager", "onLeScan " + device.getAddress() + " rssi " + rssi);
	}
}
