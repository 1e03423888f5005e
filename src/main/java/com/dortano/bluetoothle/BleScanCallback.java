/*
 * Turns each BLE scan result that BluetoothConnectionManager.checkDeviceName accepts into a
 * BlueToothInfo and sends it through ErrorHandler as event 4099. Results it rejects are ignored.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dortano.bluetooth.BluetoothConnectionManager;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.ErrorHandler;
import com.dortano.utils.LogUtil;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
	BleScanCallback(BleScanner argScanner) {
		scanner = argScanner;
	}

	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (BluetoothConnectionManager.checkDeviceName(device, rssi)) {
			LogUtil.log("SN_BluetoothLeScan", "BLE:" + device.getName() + "\n"
					+ device.getAddress() + device.getType() + "bound status" + device.getBondState());
			BlueToothInfo bluetoothInfo = new BlueToothInfo();
			bluetoothInfo.setDevice(device);
			bluetoothInfo.setRssi(rssi);
			// A missing device name becomes a single space, so listeners never receive a null
			// name.
			if (device.getName() == null) {
				bluetoothInfo.setName(" ");
			} else {
				bluetoothInfo.setName(device.getName());
			}
			// The device type is set only on this BLE path; the classic discovery receiver leaves
			// it unset.
			bluetoothInfo.setType(device.getType());
			ErrorHandler.sendSerializable(4099, bluetoothInfo);//BLE device found.
		}
	}

	private BleScanner scanner = null;
}
