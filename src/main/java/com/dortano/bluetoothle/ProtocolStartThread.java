/*
 * Starting this thread runs SerialCommand.run() on it, so that call occupies this thread rather
 * than the caller's.
 */
package com.dortano.bluetoothle;

import com.dortano.command.SerialCommand;

/**
 * Protocol Start Thread.
 */
class ProtocolStartThread extends Thread {
	ProtocolStartThread(SN_BluetoothLeConnection argConnection) {
		connection = argConnection;
		SerialCommand.clearReceived();
	}

	public void run() {
		SerialCommand.run();
	}

	private SN_BluetoothLeConnection connection = null;
}
