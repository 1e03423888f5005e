/*
 * A discovered GATT service from either BLE stack, handing out its characteristics as
 * BleCharacteristic.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.bluetooth.gatt.ipc.GattCharacteristic;
import com.bluetooth.gatt.ipc.GattService;

import java.util.UUID;

public class BleGattService {
	private final BluetoothGattService bluetoothService;
	private final GattService gattService;

	public BleGattService(BluetoothGattService service) {
		bluetoothService = service;
		gattService = null;
	}

	public BleGattService(GattService service) {
		bluetoothService = null;
		gattService = service;
	}

	public UUID getUuid() {
		return bluetoothService != null ? bluetoothService.getUuid() : gattService.getUuid();
	}

	/** Null when the service has no characteristic with that UUID. */
	public BleCharacteristic getCharacteristic(UUID uuid) {
		if (bluetoothService != null) {
			BluetoothGattCharacteristic characteristic = bluetoothService.getCharacteristic(uuid);
			return characteristic == null ? null : new BleCharacteristic(characteristic);
		}
		GattCharacteristic characteristic = gattService.getCharacteristic(uuid);
		return characteristic == null ? null : new BleCharacteristic(characteristic);
	}
}
