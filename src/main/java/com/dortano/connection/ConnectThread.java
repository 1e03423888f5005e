/*
 * Opens the RFCOMM socket to connection.device and reports the result through ErrorHandler: 4102
 * after connect() returns, and 4101 on any exception. It neither sets connected nor starts the I/O
 * threads; startThreads does that.
 */
package com.dortano.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.dortano.bluetooth.AppConfig;
import com.dortano.handler.ErrorHandler;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.utils.LogUtil;

import java.io.IOException;
import java.util.UUID;

/**
 * SPP Connect Thread.
 */
@SuppressLint("NewApi")
class ConnectThread extends Thread {
	ConnectThread(BluetoothConnection con) {
		connection = con;
	}

	public void run() {
		try {
			LogUtil.log("SN_BluetoothConnection", "connectThread.run");
			BluetoothSocket tempSocket = createSocket();
			LogUtil.log("SN_BluetoothConnection", "connectThread.run connect");
			// The socket is stored before the blocking connect so that ShutdownThread can close it
			// mid-attempt.
			connection.socket = tempSocket;
			connection.socket.connect();
			ErrorHandler.sendEmpty(4102);
		} catch (Exception e) {
			LogUtil.log("SN_BluetoothConnection", "connectThread.run Exception:" + e);
			ErrorHandler.sendEmpty(4101);
		}
	}

	private BluetoothSocket createSocket() throws IOException {
		// From API level 10 an insecure socket is used. It takes the standard SPP UUID for
		// ProtocolVersion.WL_1 and the fixed local UUID for every other version. Older levels
		// always get a secure socket on the SPP UUID.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			UUID localUuid = UUID.fromString("e5b152ed-6b46-09e9-4678-665e9a972cbc");
			UUID usedUuid = null;
			if (AppConfig.protocolVersion == ProtocolVersion.WL_1) {
				usedUuid = BluetoothConnection.sppUuid;
			} else {
				usedUuid = localUuid;
			}
			//connect insecure RFCOMM
			return connection.device.createInsecureRfcommSocketToServiceRecord(usedUuid);
		} else {
			//connect secure RFCOMM
			return connection.device.createRfcommSocketToServiceRecord(BluetoothConnection.sppUuid);
		}
	}

	private BluetoothConnection connection = null;
}
