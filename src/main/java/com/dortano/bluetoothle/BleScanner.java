/*
 * Runs a BLE scan that stops itself. Enabling the scan posts a ScanStopTask on the given Handler
 * to run 20 seconds later. The scanning flag, the adapter and the callback are package fields,
 * which that task reads to stop the same scan and to decide whether to report the stop.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.dortano.handler.ErrorHandler;

/**
 * BLE Device Scanner.
 */
@SuppressLint("NewApi")
public class BleScanner {
	BluetoothAdapter adapter = null;
	// the scan flag, true if scanning, or false if not.
	boolean scanning = false;

	/**
	 * Constructor.
	 *
	 * @param argHandler
	 *            Handler.
	 * @param argAdapter
	 *            BluetoothAdapter.
	 */
	public BleScanner(Handler argHandler, BluetoothAdapter argAdapter) {
		adapter = argAdapter;
		handler = argHandler;
	}

	/**
	 * Enable/Disable BLE Scan.
	 *
	 * @param enable
	 *            true - enable, false - disable.
	 */
	public void enableScan(boolean enable) {
		if (enable) {
			handler.postDelayed(stopTask, 20000L);
			scanning = true;
			adapter.startLeScan(scanCallback);
			ErrorHandler.sendEmpty(4097);//BLE start scan.
		} else {
			// The posted stop task is taken back, so it cannot stop a scan enabled again later.
			handler.removeCallbacks(stopTask);
			scanning = false;
			adapter.stopLeScan(scanCallback);
		}
	}

	private Handler handler;
	private final ScanStopTask stopTask = new ScanStopTask(this);
	BluetoothAdapter.LeScanCallback scanCallback = new BleScanCallback(this);
}
