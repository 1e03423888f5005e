/*
 * Implements the transport and control interfaces on the platform BluetoothGatt API, keeping one
 * BluetoothGatt per device address in a map. The queued operations (connectGatt,
 * readCharacteristic, writeCharacteristic, enableNotification, enableIndication) only check
 * preconditions and hand a BleCommand to the service's request queue. The Direct methods,
 * setNotification and discoverServices act on the BluetoothGatt at once and report its boolean
 * result. connect adds the map entry and disconnect removes and closes it. Callbacks come in
 * through ScanCallback and GattCallback, which both receive this manager.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GattBleManager implements BleTransport, BleControl {

	SN_BluetoothLeService service;
	private BluetoothAdapter mBtAdapter;
	private Map<String, BluetoothGatt> mBluetoothGatts;
	private BluetoothAdapter.LeScanCallback leScanCallback = new ScanCallback(
			this);
	private BluetoothGattCallback gattCallback = new GattCallback(this);

	/**
	 * Without the BLE feature, only bleNotSupported is called, and both mBtAdapter and the map
	 * stay null, so later lookups throw. With a null adapter the map is still created, but connect
	 * throws.
	 */
	public GattBleManager(SN_BluetoothLeService service) {
		this.service = service;
		if (!this.service.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			this.service.bleNotSupported();
		} else {
			final BluetoothManager bluetoothManager = (BluetoothManager) this.service
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = bluetoothManager.getAdapter();
			if (mBtAdapter == null) {
				this.service.bluetoothNotAvailable();
			}
			mBluetoothGatts = new HashMap<String, BluetoothGatt>();
		}
	}

	@Override
	public boolean isAdapterEnabled() {
		if (mBtAdapter != null) {
			return mBtAdapter.isEnabled();
		} else {
			return false;
		}
	}

	@Override
	public boolean connect(String address) {
		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		// autoConnect is false, so a direct connection attempt is made and results arrive on
		// gattCallback.
		BluetoothGatt bluetoothGatt = device.connectGatt(service, false,
				gattCallback);
		if (bluetoothGatt == null) {
			// A failed attempt also drops any earlier entry for that address.
			mBluetoothGatts.remove(address);
			return false;
		} else {
			mBluetoothGatts.put(address, bluetoothGatt);
			return true;
		}
	}

	@Override
	public boolean connectGatt(String address) {
		BluetoothGatt bluetoothGatt = mBluetoothGatts.get(address);
		// Returns false only when a client exists but has no discovered services. Example: a first
		// call for a new address misses the map and the CONNECT_GATT command is queued.
		if (bluetoothGatt != null && bluetoothGatt.getServices().size() == 0) {
			return false;
		}else{
			service.addBleRequest(new BleCommand(BleOperation.CONNECT_GATT,
					address));
		}
		return true;
	}

	@Override
	public boolean readCharacteristic(String address, BleCharacteristic characteristic) {
		BluetoothGatt bluetoothGatt = mBluetoothGatts.get(address);
		if (bluetoothGatt != null && characteristic != null) {
			// The command uses the address of the client's device, which is the same key that was
			// used for the lookup.
			service.addBleRequest(new BleCommand(
					BleOperation.READ_CHARACTERISTIC, bluetoothGatt
							.getDevice().getAddress(), characteristic));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean readCharacteristicDirect(String address, BleCharacteristic characteristic) {
		BluetoothGatt bluetoothGatt = mBluetoothGatts.get(address);
		if (bluetoothGatt != null) {
			// Unlike the queued form, the characteristic is not checked for null here.
			return bluetoothGatt.readCharacteristic(characteristic.toBluetoothCharacteristic());
		}
		return false;
	}

	@Override
	public boolean writeCharacteristic(String address, BleCharacteristic characteristic, String data) {
		BluetoothGatt bluetoothGatt = mBluetoothGatts.get(address);
		if (bluetoothGatt != null && characteristic != null) {
			service.addBleRequest(new BleCommand(
					BleOperation.WRITE_CHARACTERISTIC, bluetoothGatt
							.getDevice().getAddress(), characteristic, data));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean writeCharacteristicDirect(String address, BleCharacteristic characteristic) {
		BluetoothGatt bluetoothGatt = mBluetoothGatts.get(address);
		if (bluetoothGatt != null) {
			return bluetoothGatt.writeCharacteristic(characteristic.toBluetoothCharacteristic());
		}
		return false;
	}

	@Override
	public boolean setNotification(String address, BleCharacteristic characteristic) {
		// The operation of the request now at the head of the queue decides the mode, so this must
		// run while that request is a notification, indication or stop-notification command. A
		// null current request throws. The local flag is on for everything except
		// stop-notification.
		BleCommand command = service.getCurrentBleRequest();
		BluetoothGatt bluetoothGatt = mBluetoothGatts
				.get(address);
		if (bluetoothGatt != null && characteristic != null) {
			BluetoothGattCharacteristic btCharac = characteristic.toBluetoothCharacteristic();
			boolean enabled = (command.operation != BleOperation.CHARACTERISTIC_STOP_NOTIFICATION);
			if (!bluetoothGatt.setCharacteristicNotification(btCharac, enabled)) {
				return false;
			}
			// Enabling the flag locally is not enough; the client characteristic configuration
			// descriptor must also be written. NOTIFICATION maps to the enable-notification value,
			// INDICATION to enable-indication, and any other operation to disable. A missing
			// descriptor gives false.
			BluetoothGattDescriptor descriptor = btCharac.getDescriptor(SN_BluetoothLeService.DESC_CCC);
		    if (descriptor == null || !descriptor.setValue((command.operation == BleOperation.CHARACTERISTIC_NOTIFICATION) ?
		    		BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : ((command.operation == BleOperation.CHARACTERISTIC_INDICATION) ?
		    				BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE))) {
		    	return false;
		    }
			// True only means the write was started; completion is reported through the callback.
			if (bluetoothGatt.writeDescriptor(descriptor)){
				return true;
			}else{
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean enableNotification(String address, BleCharacteristic characteristic) {
		BluetoothGatt bluetoothGatt = mBluetoothGatts.get(address);
		if (bluetoothGatt != null && characteristic != null) {
			service.addBleRequest(new BleCommand(
					BleOperation.CHARACTERISTIC_NOTIFICATION, bluetoothGatt
							.getDevice().getAddress(), characteristic));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean enableIndication(String address, BleCharacteristic characteristic) {
		BluetoothGatt bluetoothGatt = mBluetoothGatts.get(address);
		if (bluetoothGatt != null && characteristic != null) {
			service.addBleRequest(new BleCommand(
					BleOperation.CHARACTERISTIC_INDICATION, bluetoothGatt
							.getDevice().getAddress(), characteristic));
			return true;
		} else {
			return false;
		}
	}
	@Override
	public boolean discoverServices(String address) {
		BluetoothGatt bluetoothGatt = mBluetoothGatts.get(address);
		if (bluetoothGatt == null) {
			return false;
		}
		boolean result = bluetoothGatt.discoverServices();
		if (result == false) {
			// A failed start of discovery tears down the connection and removes its map entry.
			disconnect(address);
		}
		return result;
	}

	@Override
	public ArrayList<BleGattService> getServices(String address) {
		// Null means no client is known for the address, while an empty list means no services
		// were found.
		ArrayList<BleGattService> requiredServices = null;
		BluetoothGatt bluetoothGatt = mBluetoothGatts.get(address);
		if (bluetoothGatt == null) {
			return requiredServices;
		}
		requiredServices = new ArrayList<BleGattService>();
		List<BluetoothGattService> services = bluetoothGatt.getServices();
		for (BluetoothGattService service : services ) {
			requiredServices.add(new BleGattService(service));
		}
		return requiredServices;
	}

	@Override
	public void disconnect(String address) {
		if (mBluetoothGatts.containsKey(address)) {
			BluetoothGatt bluetoothGatt = mBluetoothGatts.remove(address);
			if (bluetoothGatt != null) {
				// disconnect ends the link and close releases the client; the entry is already
				// gone from the map.
				bluetoothGatt.disconnect();
				bluetoothGatt.close();
			}
		}

	}

}
