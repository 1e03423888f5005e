/*
 * A GATT characteristic from either BLE stack: the platform's BluetoothGattCharacteristic or the
 * proxy SDK's GattCharacteristic.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

import com.bluetooth.gatt.ipc.GattCharacteristic;

import java.util.UUID;

/**
 * Each constructor fills one field and leaves the other null. Every accessor uses the platform
 * characteristic when it is set, and otherwise uses the proxy one.
 */
public class BleCharacteristic {
	private final BluetoothGattCharacteristic bluetoothCharacteristic;
	private final GattCharacteristic gattCharacteristic;

	public BleCharacteristic(BluetoothGattCharacteristic characteristic) {
		bluetoothCharacteristic = characteristic;
		gattCharacteristic = null;
	}

	public BleCharacteristic(GattCharacteristic characteristic) {
		bluetoothCharacteristic = null;
		gattCharacteristic = characteristic;
	}

	public UUID getUuid() {
		return bluetoothCharacteristic != null ? bluetoothCharacteristic.getUuid() : gattCharacteristic.getUuid();
	}

	/**
	 * SN_BluetoothLeService calls this just before a queued write. It restores the value the
	 * BleCommand captured when the command was queued, then returns what the wrapped stack's
	 * setValue reports.
	 */
	public boolean setValue(byte[] value) {
		return bluetoothCharacteristic != null ? bluetoothCharacteristic.setValue(value) : gattCharacteristic.setValue(value);
	}

	public byte[] getValue() {
		return bluetoothCharacteristic != null ? bluetoothCharacteristic.getValue() : gattCharacteristic.getValue();
	}

	/**
	 * Each conversion returns null when the other stack is wrapped, so the caller must know which
	 * stack produced this object.
	 */
	public BluetoothGattCharacteristic toBluetoothCharacteristic() {
		return bluetoothCharacteristic;
	}

	public GattCharacteristic toGattCharacteristic() {
		return gattCharacteristic;
	}
}
