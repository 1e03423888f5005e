/*
 * Codes 0 to 2 that BleProtocol.sendData switches on to pick a write characteristic.
 */
package com.dortano.protocols.gatt;

public enum ServiceType {
	GLUCOSE(0), DEVICEINFOMARTION(1), TRIVIDIA_CUSTOM_SERVICE(2);

	private int code;

	private ServiceType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
