/*
 * Keeps one process-wide connection object that ties the caller's Context to a BLE service and a
 * BleTransport. connect stores the address, registers a broadcast receiver for the service's
 * intent filter and asks the transport to queue a GATT connect; initBleApplicationService
 * separately binds the service through BleServiceConnection. startCom then runs a
 * ProtocolStartThread writer and a BufferDrainThread reader, and disconnect stops them,
 * unregisters the receiver and drops the link. Context, address and characteristics are static, so
 * every caller shares them, and ible must be set before connect or sendBytes is called.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import com.dortano.command.SerialCommand;
import com.dortano.handler.ErrorHandler;
import com.dortano.utils.LogUtil;

@SuppressLint("NewApi")
public class SN_BluetoothLeConnection {
	private static SN_BluetoothLeConnection instance = null;

	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

	static Context context = null;
	static String deviceAddress = null;
	private static BleCharacteristic readCharacteristic = null;
	private static BleCharacteristic writeCharacteristic = null;

	private Thread readThread = null;
	private Thread writeThread = null;

	SN_BluetoothLeService service;
	BleTransport ible;

	boolean comRunning = false;
	boolean connected = false;

	public static SN_BluetoothLeConnection getBlueToothBleConnection(
			Context mContext) {
		// The context is replaced on every call, even when the instance already exists.
		context = mContext;
		if (instance == null) {
			instance = new SN_BluetoothLeConnection();
		}
		return instance;
	}

	/**
	 * Leaves the context unchanged, so methods that use it fail if no context was ever given.
	 */
	public static SN_BluetoothLeConnection getBlueToothBleConnection() {
		if (instance == null) {
			instance = new SN_BluetoothLeConnection();
		}
		return instance;
	}

	private SN_BluetoothLeConnection() {
	}

	public void close() {
		// Only clears the flag, and only once a context has been set; threads and receiver stay as
		// they are.
		if (context != null) {
			connected = false;
		}
	}

	public boolean connect(String address) {
		deviceAddress = address;
		initBleService();

		ible.connectGatt(deviceAddress);

		return true;
	}

	public void disconnect() {
		try {
			if (SerialCommand.isRunning()) {
				SerialCommand.stop();
			}
			if (comRunning) {
				comRunning = false;
			}
			if (writeThread != null) {
				writeThread.interrupt();
				writeThread = null;
			}
			if (readThread != null) {
				readThread.interrupt();
				readThread = null;
			}
			if (ible != null) {
				// A receiver that is not registered on this context throws here; that is only
				// logged, and the transport is still disconnected.
				try {
					context.unregisterReceiver(receiver);
				} catch (IllegalArgumentException e) {
					LogUtil.log("SN_BluetoothLeConnection", "disconnect:" + e);
				}
				ible.disconnect(deviceAddress);
			}
			connected = false;
		} catch (Exception e) {
			LogUtil.log("SN_BluetoothLeConnection", "disconnect:" + e);
		}
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public BleTransport getIBle() {
		return ible;
	}

	public void initBleService() {
		IntentFilter filter = SN_BluetoothLeService.getIntentFilter();
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Stores the bytes on the shared write characteristic and queues a write with an empty data
	 * string. setWriteCharacteristic must have run first; any exception, including a missing
	 * characteristic or transport, yields false.
	 */
	final boolean sendBytes(byte[] value) {
		try {
			writeCharacteristic.setValue(value);
			ible.writeCharacteristic(deviceAddress, writeCharacteristic, "");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setWriteCharacteristic(BleCharacteristic characteristic) {
		writeCharacteristic = characteristic;
	}

	public boolean initBleApplicationService() {
		boolean success = false;
		Intent bindIntent = new Intent(context, SN_BluetoothLeService.class);
		success = context.bindService(bindIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);

		if (!success) {
			LogUtil.log("SN_BluetoothLeConnection", "connect errer");
			return false;
		}

		return true;
	}

	/**
	 * 检测串口线程是否运行
	 */
	public boolean isComRunning() {
		// Both threads and the flag must be present before SerialCommand is asked at all.
		if (writeThread != null && readThread != null && comRunning) {
			return SerialCommand.isRunning();
		} else {
			return false;
		}
	}

	public void startCom() {
		// The check avoids starting a second pair of threads; any old thread references are
		// replaced.
		if (!isComRunning()) {
			writeThread = new ProtocolStartThread(SN_BluetoothLeConnection.this);
			writeThread.start();

			readThread = new BufferDrainThread(SN_BluetoothLeConnection.this);
			readThread.start();

			ErrorHandler.sendEmpty(4105);
		}
	}

	private final BroadcastReceiver receiver = new ConnectionReceiver(this);

	private final ServiceConnection serviceConnection = new BleServiceConnection(this);

}
