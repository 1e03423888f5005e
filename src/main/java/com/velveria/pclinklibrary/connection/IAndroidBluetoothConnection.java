/*
 * Declares connect, disconnect and listen operations for a link to a BluetoothDevice.
 */
package com.velveria.pclinklibrary.connection;

import android.bluetooth.BluetoothDevice;

public interface IAndroidBluetoothConnection {
	public void connect(BluetoothDevice device);
	public void disconnect();
	public void listen();
}
