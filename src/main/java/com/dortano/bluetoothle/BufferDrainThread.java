/*
 * Drains the shared MeterCommand send FIFO to the BLE connection in writes of at most 20 bytes.
 * The FIFO is a 10000-byte ring holding the pending data from sendStart to sendPointer. The thread
 * checks it every 10 ms for as long as comRunning stays true.
 */
package com.dortano.bluetoothle;

import com.dortano.command.MeterCommand;

/**
 * Buffer Drain Thread.
 */
class BufferDrainThread extends Thread {
	BufferDrainThread(SN_BluetoothLeConnection argConnection) {
		connection = argConnection;
		// Zeroing both indexes discards anything queued before the thread was made, on the
		// thread that starts it, so a command queued once 4105 is out stays.
		MeterCommand.sendPointer = MeterCommand.sendStart = 0;
	}

	public void run() {
		// The loop ends only when another thread clears comRunning.
		connection.comRunning = true;
		while (connection.comRunning) {
			try {
				sleep(10);
			} catch (InterruptedException e) {
			}
			if (MeterCommand.sendStart != MeterCommand.sendPointer) {
				int tempStart = MeterCommand.sendStart;
				int tempLength = 0;
				int tempEnd = 0;
				// send at most 20 bytes per write, wrapping at the end of the 10000-byte FIFO
				if (MeterCommand.sendStart > MeterCommand.sendPointer) {
					// Example: sendStart 9990 and sendPointer 5 send 10 bytes and wrap sendStart
					// to 0, and the next pass sends the remaining 5.
					if (10000 - MeterCommand.sendStart < 20) {
						tempLength = 10000 - MeterCommand.sendStart;
						tempEnd = 0;
					} else {
						tempLength = 20;
						tempEnd = MeterCommand.sendStart + 20;
					}
				} else {
					if (MeterCommand.sendPointer - MeterCommand.sendStart < 20) {
						tempLength = MeterCommand.sendPointer - MeterCommand.sendStart;
						tempEnd = MeterCommand.sendPointer;
					} else {
						tempLength = 20;
						tempEnd = MeterCommand.sendStart + 20;
					}
				}
				byte[] temp = new byte[tempLength];
				System.arraycopy(MeterCommand.sendBuffer, tempStart, temp, 0, tempLength);
				if (temp != null) {
					// sendStart moves only after a successful write, so a failed chunk is sent
					// again on the next tick.
					if (connection.sendBytes(temp)) {
						MeterCommand.sendStart = tempEnd;
					}
				}
			}
		}
	}

	private SN_BluetoothLeConnection connection = null;
}
