/*
 * One queued GATT operation for a device address. A write keeps the value its characteristic held
 * when it was queued, since the same characteristic is reused for the next chunk.
 */
package com.dortano.bluetoothle;

public class BleCommand {
	final BleOperation operation;
	final BleOperation type;
	final String address;
	final BleCharacteristic characteristic;
	final String data;
	final byte[] value;

	public BleCommand(BleOperation operation, String address) {
		this(operation, address, null, null);
	}

	public BleCommand(BleOperation operation, String address, BleCharacteristic characteristic) {
		this(operation, address, characteristic, null);
	}

	public BleCommand(BleOperation operation, String address, BleCharacteristic characteristic, String data) {
		this.operation = operation;
		this.type = operation;
		this.address = address;
		this.characteristic = characteristic;
		this.data = data;
		this.value = characteristic == null ? null : characteristic.getValue();
	}
}
