/*
 * Tries to bond with one device up to four times, 5 seconds apart, setting a PIN before each
 * createBond call. It sends ErrorHandler event 4106 when all tries fail or when any step throws.
 */
package com.dortano.connection;

import android.bluetooth.BluetoothDevice;

import com.dortano.handler.ErrorHandler;
import com.dortano.utils.BluetoothPairUtil;
import com.dortano.utils.LogUtil;

class PairThread extends Thread {
	PairThread(BluetoothConnection argConnection, BluetoothDevice argDevice) {
		connection = argConnection;
		device = argDevice;
	}

	public void run() {
		try {
			connection.registerReceiver();
			int count = 0;
			LogUtil.log("SN_BluetoothConnection", "pairDevice:" + device.getAddress());
			while ((device.getBondState() != BluetoothDevice.BOND_BONDED && count < 4)) {
				String pin = "0000";
				// Tries 0 and 1 use "0000", and tries 2 and 3 use "1234".
				if (count < 2) {
					pin = "0000";
				} else {
					pin = "1234";
				}
				BluetoothPairUtil.setPin(device.getClass(), device, pin);
				BluetoothPairUtil.createBond(device.getClass(), device);
				count++;
				sleep(5000);
			}
			// A device that is already bonded skips the loop and sends nothing. An interrupt
			// during sleep lands in the catch block and reports 4106.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				if (count >= 4) {
					ErrorHandler.sendEmpty(4106);
				}
			}
		} catch (Exception e) {
			ErrorHandler.sendEmpty(4106);
			LogUtil.log("SN_BluetoothConnection", "setPiN failed:" + e);
		}
	}

	private BluetoothConnection connection = null;
	private BluetoothDevice device = null;
}
