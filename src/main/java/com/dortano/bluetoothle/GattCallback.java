/*
 * Platform GATT callbacks of GattBleManager: link and discovery changes and characteristic data
 * go out as the service's broadcasts; completed reads, writes and descriptor writes finish the
 * service's current request so the next one runs.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

class GattCallback extends BluetoothGattCallback {
	private final GattBleManager manager;

	GattCallback(GattBleManager manager) {
		this.manager = manager;
	}

	/**
	 * Any GATT status other than GATT_SUCCESS becomes FAILURE. TIMEOUT never comes from here.
	 */
	private static BleStatus status(int status) {
		return status == BluetoothGatt.GATT_SUCCESS ? BleStatus.SUCCESS : BleStatus.FAILURE;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		String address = gatt.getDevice().getAddress();
		// On connect, the event is broadcast first. The pending CONNECT_GATT request then ends as
		// SUCCESS, but only if it is the current request for this address.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			manager.service.broadcast(SN_BluetoothLeService.ACTION_GATT_CONNECTED, address, null, null);
			manager.service.finishRequest(address, BleOperation.CONNECT_GATT, BleStatus.SUCCESS);
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// A disconnect also ends a still-pending CONNECT_GATT as FAILURE, so a link that drops
			// while connecting frees the queue. finishRequest ignores this call when a different
			// request is current.
			manager.service.finishRequest(address, BleOperation.CONNECT_GATT, BleStatus.FAILURE);
			manager.service.broadcast(SN_BluetoothLeService.ACTION_GATT_DISCONNECTED, address, null, null);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// A failed discovery broadcasts nothing, so ConnectionReceiver never asks the protocol to
		// configure services for that link.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			manager.service.broadcast(SN_BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED,
					gatt.getDevice().getAddress(), null, null);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		String address = gatt.getDevice().getAddress();
		// Data is broadcast only when the read succeeded and a value is present. The READ request
		// ends either way, so a failed read never stalls the queue.
		if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue() != null) {
			manager.service.broadcast(SN_BluetoothLeService.ACTION_DATA_AVAILABLE, address,
					characteristic.getUuid().toString(), characteristic.getValue());
		}
		manager.service.finishRequest(address, BleOperation.READ_CHARACTERISTIC, status(status));
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// A write brings no data back, so only the end of the request is reported.
		manager.service.finishRequest(gatt.getDevice().getAddress(), BleOperation.WRITE_CHARACTERISTIC, status(status));
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Enabling notifications or indications completes here. The type is therefore taken from
		// the current request so that it passes finishRequest's type check whichever of those
		// operations is pending.
		BleCommand current = manager.service.getCurrentBleRequest();
		if (current != null) {
			manager.service.finishRequest(gatt.getDevice().getAddress(), current.type, status(status));
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Notifications and indications are only broadcast and are not tied to any queued request.
		manager.service.broadcast(SN_BluetoothLeService.ACTION_DATA_AVAILABLE, gatt.getDevice().getAddress(),
				characteristic.getUuid().toString(), characteristic.getValue());
	}
}
