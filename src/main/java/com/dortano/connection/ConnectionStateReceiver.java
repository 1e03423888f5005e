/*
 * Receives the ACL and bond broadcasts that BluetoothConnection registers for and logs each one.
 * Only an ACL disconnect produces an event, 4104, through ErrorHandler. No connection state is
 * changed here.
 */
package com.dortano.connection;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortano.handler.ErrorHandler;
import com.dortano.utils.LogUtil;

class ConnectionStateReceiver extends BroadcastReceiver {
	ConnectionStateReceiver(BluetoothConnection parent) {
		connection = parent;
	}

	public void onReceive(Context argContext, Intent argIntent) {
		String action = argIntent.getAction();
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			LogUtil.log("SN_BluetoothConnection", "ACTION_ACL_CONNECTED");

		} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
			LogUtil.log("SN_BluetoothConnection", "ACTION_ACL_DISCONNECT_REQUESTED");
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			// The device extra is not compared with the connection's device, so an ACL disconnect
			// from any device raises 4104.
			LogUtil.log("SN_BluetoothConnection", "ACTION_ACL_DISCONNECTED");
			ErrorHandler.sendEmpty(4104);
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			// The bond broadcast carries its device as an extra, and only that device's bond state
			// is logged.
			BluetoothDevice device = argIntent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			LogUtil.log("SN_BluetoothConnection", "ACTION_BOND_STATE_CHANGED:"
					+ device.getBondState());
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			}
		}
	}

	private BluetoothConnection connection = null;
}
