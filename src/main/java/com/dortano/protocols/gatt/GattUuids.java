/*
 * UUID constants for the GATT services and characteristics that BleProtocol matches during service
 * discovery. They cover the standard glucose and device information services, whose 16-bit
 * assigned numbers sit inside the Bluetooth base UUID, and 128-bit vendor UUIDs for the
 * TRIVIDIA_BLE custom service.
 */
package com.dortano.protocols.gatt;

import java.util.UUID;

public class GattUuids {

	// glucose service
	public static final UUID GLUCOSE_FEATURE = UUID.fromString("00002A51-0000-1000-8000-00805f9b34fb");
	/**
	 * BleProtocol matches this against discovered services; UUID equality ignores the uppercase
	 * hex used here.
	 */
	public static final UUID GLUCOSE_SERVICE = UUID
			.fromString("00001808-0000-1000-8000-00805F9B34FB");
	/**
	 * Subscribed for indications, and the write target when sendData is called with GLUCOSE.
	 */
	public static final UUID RECORD_ACCESS_CONTROL = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");
	public static final UUID GLUCOSE_MEASUREMENT = UUID
			.fromString("00002A18-0000-1000-8000-00805F9B34FB");
	public static final UUID GLUCOSE_MEASUREMENT_CONTEXT = UUID
			.fromString("00002A34-0000-1000-8000-00805F9B34FB");

	// trivida custom service
	public static final UUID CUSTOM_CHAR_1 = UUID
			.fromString("00A215BD-9B02-4E5A-9A65-98F1095F4755");
	public static final UUID CUSTOM_CHAR_2 = UUID
			.fromString("D6D556B-CFD1-4C5C-9FEC-417CF023A6CA");
	/**
	 * Indicated on connection and written by sendData for TRIVIDIA_CUSTOM_SERVICE.
	 */
	public static final UUID CUSTOM_CHAR_3 = UUID
			.fromString("448AF2D8-36A2-42A1-86B5-F51207C36760");

	// device information service
	public static final UUID DEVICE_INFO_SERVICE = UUID
			.fromString("0000180A-0000-1000-8000-00805f9b34fb");

	public static final UUID MANUFACTURER_NAME = UUID
			.fromString("00002A29-0000-1000-8000-00805f9b34fb");
	public static final UUID MODEL_NUMBER = UUID
			.fromString("00002A24-0000-1000-8000-00805f9b34fb");
	public static final UUID SERIAL_NUMBER = UUID
			.fromString("00002A25-0000-1000-8000-00805f9b34fb");
	public static final UUID HARDWARE_REVISION = UUID
			.fromString("00002A27-0000-1000-8000-00805f9b34fb");
	public static final UUID FIRMWARE_REVISION = UUID
			.fromString("00002A26-0000-1000-8000-00805f9b34fb");
	public static final UUID SOFTWARE_REVISION = UUID
			.fromString("00002A28-0000-1000-8000-00805f9b34fb");
	public static final UUID SYSTEM_ID = UUID
			.fromString("00002A23-0000-1000-8000-00805f9b34fb");
	public static final UUID REGULATORY_CERT = UUID
			.fromString("00002A2A-0000-1000-8000-00805f9b34fb");
	public static final UUID PNP_ID = UUID
			.fromString("00002A50-0000-1000-8000-00805f9b34fb");

}
