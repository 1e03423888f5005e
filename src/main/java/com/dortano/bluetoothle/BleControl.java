/*
 * The immediate GATT operations SN_BluetoothLeService runs when a queued BleCommand reaches the
 * head of its queue.
 */
package com.dortano.bluetoothle;

public interface BleControl {
	boolean readCharacteristicDirect(String address, BleCharacteristic characteristic);

	boolean writeCharacteristicDirect(String address, BleCharacteristic characteristic);

	boolean setNotification(String address, BleCharacteristic characteristic);
}
