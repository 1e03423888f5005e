/*
 * Outcome reported for a finished GATT request: success, failure or timeout.
 */
package com.dortano.bluetoothle;

public enum BleStatus {
	SUCCESS,
	FAILURE,
	TIMEOUT
}
