/*
 * Callbacks of the GATT proxy SDK for ProfileBleManager: link changes and characteristic data go
 * out as SN_BluetoothLeService's broadcasts; completed reads, writes and descriptor writes finish
 * the service's current request.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.bluetooth.gatt.ipc.GattCharacteristic;
import com.bluetooth.gatt.ipc.GattDescriptor;

class GattCallbackAdapter extends com.bluetooth.gatt.ipc.GattCallbackAdapter {
	private final ProfileBleManager manager;

	GattCallbackAdapter(ProfileBleManager manager) {
		this.manager = manager;
	}

	/**
	 * The proxy reports status as a plain int, where 0 means success and any other value becomes
	 * FAILURE.
	 */
	private static BleStatus status(int status) {
		return status == 0 ? BleStatus.SUCCESS : BleStatus.FAILURE;
	}

	// The proxy's characteristics do not tell their device; the last device whose link changed is it.
	private String address;

	@Override
	public void onDeviceConnectionChanged(BluetoothDevice device, int newState) {
		// The address is overwritten on disconnect as well, so later data is tagged with the
		// device that dropped. Before any link change it is null, and finishRequest then matches
		// no request.
		address = device.getAddress();
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// The order matches the platform callback: broadcast and then finish on connect,
			// finish and then broadcast on disconnect.
			manager.service.broadcast(SN_BluetoothLeService.ACTION_GATT_CONNECTED, address, null, null);
			manager.service.finishRequest(address, BleOperation.CONNECT_GATT, BleStatus.SUCCESS);
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			manager.service.finishRequest(address, BleOperation.CONNECT_GATT, BleStatus.FAILURE);
			manager.service.broadcast(SN_BluetoothLeService.ACTION_GATT_DISCONNECTED, address, null, null);
		}
	}

	@Override
	public void onCharacteristicChanged(GattCharacteristic characteristic) {
		manager.service.broadcast(SN_BluetoothLeService.ACTION_DATA_AVAILABLE, address, characteristic.getUuid().toString(), characteristic.getValue());
	}

	@Override
	public void onCharacteristicRead(GattCharacteristic characteristic, int status) {
		// Data is broadcast only with status 0 and a value, yet the READ request always ends, so
		// the queue moves on.
		if (status == 0 && characteristic.getValue() != null) {
			manager.service.broadcast(SN_BluetoothLeService.ACTION_DATA_AVAILABLE, address, characteristic.getUuid().toString(), characteristic.getValue());
		}
		manager.service.finishRequest(address, BleOperation.READ_CHARACTERISTIC, status(status));
	}

	@Override
	public void onCharacteristicWrite(GattCharacteristic characteristic, int status) {
		manager.service.finishRequest(address, BleOperation.WRITE_CHARACTERISTIC, status(status));
	}

	@Override
	public void onDescriptorWrite(GattDescriptor descriptor, int status) {
		// Enabling a notification or an indication both end here, so the operation type is copied
		// from the current request.
		BleCommand current = manager.service.getCurrentBleRequest();
		if (current != null) {
			manager.service.finishRequest(address, current.type, status(status));
		}
	}
}
