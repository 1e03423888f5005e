/*
 * Sends everything pending in the MeterCommand send FIFO over the SPP socket, checking every 10 ms
 * while connected is true. A wrapped range goes out as a single write, which writeBytes splits at
 * the end of the buffer.
 */
package com.dortano.connection;

import com.dortano.command.MeterCommand;

/**
 * Data Write Thread.
 */
class WriteThread extends Thread {
	WriteThread(BluetoothConnection argConnection) {
		connection = argConnection;
		//初始化数据发送指针
		MeterCommand.sendPointer = MeterCommand.sendStart = 0;
	}

	public void run() {
		connection.connected = true;//线程启动 已经为已连接
		while (connection.connected) {
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (MeterCommand.sendStart != MeterCommand.sendPointer) {//存在数据需要发送
				int tempStart = MeterCommand.sendStart;
				int tempLength = 0;
				int tempEnd = 0;
				if (MeterCommand.sendStart > MeterCommand.sendPointer) {
					//FIFO空间不为整 需要拆分发送
					tempLength = 10000 - MeterCommand.sendStart + MeterCommand.sendPointer;
					tempEnd = MeterCommand.sendPointer;
				} else {
					//FIFO空间正常 发送当前数据出
					tempLength = MeterCommand.sendPointer - MeterCommand.sendStart;
					tempEnd = MeterCommand.sendPointer;
				}
				if (connection.writeBytes(MeterCommand.sendBuffer, tempStart, tempLength)) {
					//连续循环发送
					MeterCommand.sendStart = tempEnd;
				}
			}
		}
	}

	private BluetoothConnection connection = null;
}
