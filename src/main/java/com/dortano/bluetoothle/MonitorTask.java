/*
 * Checks the service's pending request on a 100 ms tick. After more than 100 ticks (about 10
 * seconds) with a request still current, it finishes that request with BleStatus.TIMEOUT, tells
 * the listener, and exits. The counter is zeroed when the task starts.
 */
package com.dortano.bluetoothle;

import android.util.Log;

class MonitorTask implements Runnable {
	MonitorTask(SN_BluetoothLeService argService) {
		service = argService;
	}

	public void run() {
		Log.d("blelib", "monitoring thread start");
		service.timeoutCounter = 0;
		try {
			while (service.running) {
				Thread.sleep(100);
				service.timeoutCounter++;
				// read once: finishRequest, or a callback thread, sets the current request back to null
				BleCommand request = service.currentRequest;
				if ((service.timeoutCounter > 100) && (request != null)) {
					Log.d("blelib", "-processrequest type " + request.type
							+ " address " + request.address + " [timeout]");
					service.finishRequest(request.address, request.type, BleStatus.TIMEOUT);
					service.logMessage("-processrequest type " + request.type + " address "
							+ request.address + " [timeout]");
					if (service.listener != null)
						service.listener.onTimeout(request.address);
					// State is cleared on a separate thread after the listener call. The loop then
					// breaks, so this monitor watches no later request.
					new Thread(new TimeoutResetTask(this), "th-ble").start();
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.d("blelib", "monitoring thread exception");
		}
		Log.d("blelib", "monitoring thread stop");
	}

	SN_BluetoothLeService service = null;
}
