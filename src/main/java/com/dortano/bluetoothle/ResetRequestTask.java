/*
 * Clears the service's current request before calling resetState, packaged as a Runnable for
 * another thread.
 */
package com.dortano.bluetoothle;

class ResetRequestTask implements Runnable {
	ResetRequestTask(SN_BluetoothLeService argService) {
		service = argService;
	}

	public void run() {
		service.currentRequest = null;
		service.resetState();
	}

	private SN_BluetoothLeService service = null;
}
