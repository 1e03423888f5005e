/*
 * Owns one classic Bluetooth RFCOMM link. connect() starts a ConnectThread that opens the socket
 * and reports the outcome through ErrorHandler. startThreads() then runs the process, write and
 * read threads, which share the socket, the connected flag and the MeterCommand send FIFO through
 * package fields. shutdown() stops those threads and closes the socket on a thread of its own.
 * While registered, a BroadcastReceiver reports link and bond changes.
 */
package com.dortano.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.dortano.command.SerialCommand;
import com.dortano.handler.ErrorHandler;
import com.dortano.utils.LogUtil;
import com.dortano.utils.ToastUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth SPP connection.
 */
public class BluetoothConnection {
	/**
	 * This field is static so ReadThread can show its toast without holding an instance. Every
	 * constructor call replaces it.
	 */
	static Context appContext = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private ConnectThread connectThread = null;
	BluetoothDevice device = null;
	Thread pairThread = null;
	Thread readThread = null;
	Thread processThread = null;
	Thread writeThread = null;
	BluetoothSocket socket = null;
	//connected flag
	boolean connected = false;
	private boolean receiverRegistered = false;

	/**
	 * Constructor.
	 *
	 * @param argAppContext
	 *            App Context.
	 * @param argAdapter
	 *            Local Adapter.
	 */
	public BluetoothConnection(Context argAppContext, BluetoothAdapter argAdapter) {
		appContext = argAppContext;
		bluetoothAdapter = argAdapter;
	}

	// Well-Known SPP UUID
	static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BroadcastReceiver receiver = new ConnectionStateReceiver(this);

	/**
	 * SPP write bytes from FIFO.
	 *
	 * @param buffer
	 *            buffer.
	 * @param startPos
	 *            start position.
	 * @param numBytes
	 *            bytes number.
	 * @return true - write done.
	 */
	final boolean writeBytes(byte[] buffer, int startPos, int numBytes) {
		boolean ok = false;
		if ((socket != null) && connected) {
			try {
				OutputStream out = socket.getOutputStream();
				// Wrapped range example: with a buffer length of 10000, startPos 9990 and numBytes
				// 15 copy bytes 9990–9999 and then bytes 0–4 into one 15-byte write.
				if (startPos + numBytes > buffer.length) {
					byte[] temp = new byte[numBytes];
					System.arraycopy(buffer, startPos, temp, 0, buffer.length - startPos);
					System.arraycopy(buffer, 0, temp, buffer.length - startPos, startPos + numBytes - buffer.length);
					out.write(temp);
				} else {
					out.write(buffer, startPos, numBytes);
				}
				ok = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// With no socket or with the flag cleared, the user sees a toast and the method
			// returns false, so WriteThread leaves sendStart where it is.
			ToastUtil.cancel();
			ToastUtil.show(appContext, "\u6ca1\u6709\u8fde\u63a5\uff0c\u8bf7\u5148\u8fde\u63a5\u8bbe\u5907");
		}
		return ok;
	}

	final void registerReceiver() {
		// The flag prevents a second registration when both connect and PairThread call this
		// method.
		if (!receiverRegistered) {
			appContext.registerReceiver(receiver, buildReceiverFilter());
			receiverRegistered = true;
		}
	}

	private static IntentFilter buildReceiverFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		return filter;
	}

	/**
	 * Unregister Broadcast Receiver.
	 */
	public void unregisterReceiver() {
		if (receiverRegistered) {
			appContext.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Blue Tooth Connect Device.
	 *
	 * @param device
	 *            Device.
	 * @return true - connecting, false - not connect.
	 */
	public boolean connect(BluetoothDevice device) {
		//already a connect thread is running
		if (connectThread != null) {
			LogUtil.log("SN_BluetoothConnection", "connectThread is Running");
			// connectThread is cleared only by cancelConnect. After any attempt, successful or
			// not, further calls return false until cancelConnect or shutdown runs.
			return false;
		} else {
			registerReceiver();
			this.device = device;
			connectThread = new ConnectThread(this);
			connectThread.start();
			return true;
		}
	}

	/**
	 * Stop connect.
	 */
	public void cancelConnect() {
		if (connectThread != null) {
			connectThread.interrupt();
			connectThread = null;
		}
	}

	/**
	 * Pair Device.
	 *
	 * @param device
	 *            BluetoothDevice.
	 */
	public void pairDevice(BluetoothDevice device) {
		// Each call starts a new PairThread, and only the latest one is kept for shutdown to
		// interrupt.
		pairThread = new PairThread(this, device);
		pairThread.start();
	}

	/**
	 * close the connection.
	 */
	public void shutdown() {
		(new ShutdownThread(this)).start();
	}

	/**
	 * @return connection state.
	 */
	public boolean isConnected() {
		// Reports connected only when all three worker threads exist, the connected flag is set
		// and the SerialCommand loop is running.
		if ((readThread != null) && (processThread != null) && (writeThread != null) && connected) {
			return SerialCommand.isRunning();
		}
		return false;
	}

	/**
	 * Start Read/Write/Process Thread.
	 */
	public void startThreads() {
		// Skipped while already connected. Event 4105 is sent only after all three threads have
		// been started.
		if (!isConnected()) {
			processThread = new ProcessThread(this);
			processThread.start();
			writeThread = new WriteThread(this);
			writeThread.start();
			readThread = new ReadThread(this);
			readThread.start();
			ErrorHandler.sendEmpty(4105);
		}
	}
}
