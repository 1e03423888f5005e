/*
 * Classic discovery counterpart to BleScanCallback. Found devices that checkDeviceName accepts go
 * out as a BlueToothInfo under event 4099. Discovery start and finish send 4097 and 4100, the same
 * codes the BLE scanner uses, so listeners see one set of events for both kinds of search.
 */
package com.dortano.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortano.bluetooth.BluetoothConnectionManager;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.ErrorHandler;

class DiscoveryReceiver extends BroadcastReceiver {
	DiscoveryReceiver(ClassicSearcher argSearcher) {
		searcher = argSearcher;
	}

	public void onReceive(Context argContext, Intent argIntent) {
		String action = argIntent.getAction();

		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = argIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The RSSI comes from the intent extras as a short, and Bundle.getShort returns 0 when
			// it is absent.
			short rssi = argIntent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
			if (BluetoothConnectionManager.checkDeviceName(device, rssi)) {
				BlueToothInfo bluetoothInfo = new BlueToothInfo();
				bluetoothInfo.setDevice(device);
				bluetoothInfo.setRssi(rssi);
				if (device.getName() == null){
					bluetoothInfo.setName(" ");
				}else {
					bluetoothInfo.setName(device.getName());
				}
				// Unlike the BLE path, no device type is set before sending.
				ErrorHandler.sendSerializable(4099, bluetoothInfo);
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			ErrorHandler.sendEmpty(4097);
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			ErrorHandler.sendEmpty(4100);
		}
	}

	private ClassicSearcher searcher = null;
}
