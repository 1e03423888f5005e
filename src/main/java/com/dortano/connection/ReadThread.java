/*
 * Pulls bytes from the SPP socket in reads of up to 1024 and hands the buffer with each count to
 * SerialCommand.enqueueData. It loops while connected is true.
 */
package com.dortano.connection;

import com.dortano.command.SerialCommand;
import com.dortano.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data Read Thread.
 */
class ReadThread extends Thread {
	ReadThread(BluetoothConnection argConnection) {
		connection = argConnection;
	}

	public void run() {
		InputStream input = null;
		byte[] buf = new byte[1024];
		int len = 0;
		connection.connected = true;
		while (connection.connected) {
			// A missing socket shows a toast and ends the thread.
			if ((connection.socket == null) || !connection.connected) {
				ToastUtil.cancel();
				ToastUtil.show(BluetoothConnection.appContext, "\u6ca1\u6709\u8fde\u63a5\uff0c\u8bf7\u5148\u8fde\u63a5\u8bbe\u5907");
				break;
			}
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				input = connection.socket.getInputStream();
				len = input.read(buf);
				SerialCommand.enqueueData(buf, len, null);//enqueue the recevied Data
			} catch (IOException e) {
				// A read failure while still connected closes the stream and ends the loop. Once
				// shutdown has cleared connected, the loop condition ends it instead.
				try {
					if (connection.connected) {
						input.close();
						break;
					}
				} catch (IOException e2) {
					e2.printStackTrace();
					break;
				}
			}
		}
	}

	private BluetoothConnection connection = null;
}
