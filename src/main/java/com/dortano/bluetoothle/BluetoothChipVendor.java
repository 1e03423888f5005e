/*
 * Names the Bluetooth chip vendor kinds, with NOT_SUPPORTED as a value of its own.
 */
package com.dortano.bluetoothle;

public enum BluetoothChipVendor {
	NOT_SUPPORTED,
	ANDROID,
	SAMSUNG,
	BROADCOM;
}
