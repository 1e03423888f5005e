/*
 * Hands ProfileBleManager the GATT client proxy once the proxy SDK's profile service is bound.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothProfile;

import com.bluetooth.gatt.ipc.HealthProfileProxy;

class ProfileListener implements BluetoothProfile.ServiceListener {
	private final ProfileBleManager manager;

	ProfileListener(ProfileBleManager manager) {
		this.manager = manager;
	}

	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		manager.gattClient = (HealthProfileProxy) proxy;
		manager.gattClient.registerApp(manager.profileCallback);
	}

	public void onServiceDisconnected(int profile) {
		manager.gattClient = null;
	}
}
