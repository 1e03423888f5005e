/*
 * Classic Bluetooth discovery listener: start() registers a DiscoveryReceiver for found devices and
 * for discovery start and finish, stop() unregisters it.
 */
package com.dortano.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

public class ClassicSearcher {
	private final Context context;
	private final DiscoveryReceiver receiver = new DiscoveryReceiver(this);
	private boolean registered = false;

	public ClassicSearcher(Context context) {
		this.context = context;
	}

	public void start() {
		if (!registered) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(receiver, filter);
			registered = true;
		}
	}

	public void stop() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}
}
