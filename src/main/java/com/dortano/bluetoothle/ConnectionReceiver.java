/*
 * Receives SN_BluetoothLeService's broadcasts for the connection: once connected it discovers the
 * services, once they are discovered the protocol sets up its characteristics, received data goes
 * to the SerialCommand ring, and a lost link is reported as 4104.
 */
package com.dortano.bluetoothle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortano.bluetooth.AppConfig;
import com.dortano.command.SerialCommand;
import com.dortano.handler.ErrorHandler;
import com.dortano.protocols.BleProtocol;

class ConnectionReceiver extends BroadcastReceiver {
	private final SN_BluetoothLeConnection connection;

	ConnectionReceiver(SN_BluetoothLeConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String address = intent.getStringExtra(SN_BluetoothLeService.EXTRA_ADDRESS);
		if (SN_BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
			connection.connected = true;
			connection.ible.discoverServices(address);
		} else if (SN_BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
			BleProtocol.getInstance(AppConfig.protocolVersion).configureServices();
		} else if (SN_BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
			byte[] value = intent.getByteArrayExtra(SN_BluetoothLeService.EXTRA_DATA);
			if (value != null) {
				SerialCommand.enqueueData(value, value.length, intent.getStringExtra(SN_BluetoothLeService.EXTRA_UUID));
			}
		} else if (SN_BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
			connection.connected = false;
			ErrorHandler.sendEmpty(4104);
		}
	}
}
