/*
 * The BLE link as SN_BluetoothLeConnection and BleProtocol use it: queued GATT operations by
 * device address, answered later through the service's broadcasts.
 */
package com.dortano.bluetoothle;

import java.util.ArrayList;

public interface BleTransport {
	boolean isAdapterEnabled();

	boolean connect(String address);

	boolean connectGatt(String address);

	void disconnect(String address);

	boolean discoverServices(String address);

	ArrayList<BleGattService> getServices(String address);

	boolean readCharacteristic(String address, BleCharacteristic characteristic);

	boolean writeCharacteristic(String address, BleCharacteristic characteristic, String data);

	boolean enableNotification(String address, BleCharacteristic characteristic);

	boolean enableIndication(String address, BleCharacteristic characteristic);
}
