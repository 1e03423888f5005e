/*
 * Stops the scanner's BLE scan and sends event 4100 only if scanning was still flagged, so a scan
 * that was already stopped by hand reports nothing.
 */
package com.dortano.bluetoothle;

import com.dortano.handler.ErrorHandler;
import com.dortano.utils.LogUtil;

class ScanStopTask implements Runnable {
	ScanStopTask(BleScanner argScanner) {
		scanner = argScanner;
	}

	public void run() {
		scanner.adapter.stopLeScan(scanner.scanCallback);
		LogUtil.log("SN_BluetoothLeScan", "stopLeScan");
		if (scanner.scanning) {
			ErrorHandler.sendEmpty(4100);//BLE stop scan.
		}
		scanner.scanning = false;
	}

	private BleScanner scanner = null;
}
