/*
 * Tears a BluetoothConnection down off the caller's thread. It stops the SerialCommand loop and
 * clears connected so the write and read loops end. It then cancels any connect attempt,
 * interrupts and drops every worker thread, and finally closes the socket's streams and the socket
 * itself.
 */
package com.dortano.connection;

import com.dortano.command.SerialCommand;
import com.dortano.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ShutdownThread extends Thread {
	ShutdownThread(BluetoothConnection argConnection) {
		connection = argConnection;
	}

	public void run() {
		LogUtil.log("SN_BluetoothConnection", "shutdownClient");
		if (SerialCommand.isRunning()) {
			SerialCommand.stop();
		}
		if (connection.connected) {
			connection.connected = false;
		}
		connection.cancelConnect();
		if (connection.pairThread != null) {
			connection.pairThread.interrupt();
			connection.pairThread = null;
		}
		if (connection.processThread != null) {
			connection.processThread.interrupt();
			connection.processThread = null;
		}
		if (connection.writeThread != null) {
			connection.writeThread.interrupt();
			connection.writeThread = null;
		}
		if (connection.readThread != null) {
			connection.readThread.interrupt();
			connection.readThread = null;
		}
		// Closing the socket also ends a read blocked in ReadThread. That thread then exits
		// because connected is already false.
		if (connection.socket != null) {
			try {
				InputStream input = connection.socket.getInputStream();
				OutputStream output = connection.socket.getOutputStream();
				input.close();
				output.close();
				connection.socket.close();
			} catch (IOException e) {
				LogUtil.log("SN_BluetoothConnection", "shutdownClient Exception:" + e);
			}
			// The reference is dropped even when closing fails, so writeBytes refuses every later
			// write.
			connection.socket = null;
		}
	}

	private BluetoothConnection connection = null;
}
