/*
 * The SDK's BLE service. It holds the BLE transport (GattBleManager on the platform GATT API) and
 * runs GATT operations one at a time from a queue: addBleRequest queues a BleCommand, the head
 * request is run through the transport's direct calls, and finishRequest, called from the GATT
 * callbacks, ends it and starts the next. MonitorTask finishes a request that takes longer than
 * about 10 seconds with TIMEOUT. Link, discovery and data events go out as local broadcasts
 * matching getIntentFilter(). Clients bind to it and get it through LocalBinder.
 */
package com.dortano.bluetoothle;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dortano.utils.LogUtil;

import java.util.LinkedList;
import java.util.UUID;

public class SN_BluetoothLeService extends Service {
	public static final String ACTION_GATT_CONNECTED = "com.dortano.bluetoothle.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.dortano.bluetoothle.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.dortano.bluetoothle.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.dortano.bluetoothle.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
	public static final String EXTRA_UUID = "EXTRA_UUID";
	public static final String EXTRA_DATA = "EXTRA_DATA";
	/** Client Characteristic Configuration descriptor. */
	public static final UUID DESC_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public interface TimeoutListener {
		void onTimeout(String address);
	}

	private final IBinder binder = new LocalBinder(this);
	private final LinkedList<BleCommand> requestQueue = new LinkedList<BleCommand>();
	private BleTransport ble;
	BleCommand currentRequest;
	volatile boolean running;
	volatile int timeoutCounter;
	TimeoutListener listener;

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ACTION_DATA_AVAILABLE);
		return filter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ble = new GattBleManager(this);
		startMonitor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	public BleTransport getBle() {
		return ble;
	}

	public synchronized void addBleRequest(BleCommand command) {
		requestQueue.add(command);
		processNextRequest();
	}

	public BleCommand getCurrentBleRequest() {
		return currentRequest;
	}

	private void processNextRequest() {
		BleCommand command;
		synchronized (this) {
			if (currentRequest != null || requestQueue.isEmpty()) {
				return;
			}
			command = requestQueue.removeFirst();
			currentRequest = command;
			timeoutCounter = 0;
		}
		logMessage("+processrequest type " + command.type + " address " + command.address);
		if (!runRequest(command)) {
			finishRequest(command.address, command.type, BleStatus.FAILURE);
		}
	}

	private boolean runRequest(BleCommand command) {
		BleControl control = (BleControl) ble;
		switch (command.operation) {
			case CONNECT_GATT:
				return ble.connect(command.address);
			case READ_CHARACTERISTIC:
				return control.readCharacteristicDirect(command.address, command.characteristic);
			case WRITE_CHARACTERISTIC:
				command.characteristic.setValue(command.value);
				return control.writeCharacteristicDirect(command.address, command.characteristic);
			default:
				return control.setNotification(command.address, command.characteristic);
		}
	}

	/** Ends the current request if it is the one named, then runs the next queued one. */
	void finishRequest(String address, BleOperation type, BleStatus status) {
		synchronized (this) {
			BleCommand current = currentRequest;
			if (current == null || current.type != type || !current.address.equals(address)) {
				return;
			}
			currentRequest = null;
		}
		logMessage("-processrequest type " + type + " address " + address + " [" + status + "]");
		processNextRequest();
	}

	void broadcast(String action, String address, String uuid, byte[] value) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_ADDRESS, address);
		if (uuid != null) {
			intent.putExtra(EXTRA_UUID, uuid);
			intent.putExtra(EXTRA_DATA, value);
		}
		sendBroadcast(intent);
	}

	private void startMonitor() {
		running = true;
		new Thread(new MonitorTask(this), "th-ble-monitor").start();
	}

	/** After a timeout: drops what is queued, watches again and is ready for new requests. */
	void resetState() {
		synchronized (this) {
			requestQueue.clear();
		}
		if (running) {
			startMonitor();
		}
	}

	void logMessage(String message) {
		LogUtil.log("SN_BluetoothLeService", message);
	}

	void bleNotSupported() {
		logMessage("BLE not supported");
	}

	void bluetoothNotAvailable() {
		logMessage("Bluetooth not available");
	}
}
