/*
 * Runs SerialCommand.run() on a worker thread, which startThreads launches first and shutdown
 * interrupts.
 */
package com.dortano.connection;

import com.dortano.command.SerialCommand;

/**
 * Protocol Process Thread.
 */
class ProcessThread extends Thread {
	ProcessThread(BluetoothConnection argConnection) {
		connection = argConnection;
		SerialCommand.clearReceived();
	}

	public void run() {
		SerialCommand.run();//process response
	}

	private BluetoothConnection connection = null;
}
