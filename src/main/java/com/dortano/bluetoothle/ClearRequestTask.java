/*
 * When run, nulls the service's current request and then calls resetState, in that order.
 */
package com.dortano.bluetoothle;

class ClearRequestTask implements Runnable {
	ClearRequestTask(SN_BluetoothLeService argService) {
		service = argService;
	}

	public void run() {
		service.currentRequest = null;
		service.resetState();
	}

	private SN_BluetoothLeService service = null;
}
