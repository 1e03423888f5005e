/*
 * Implements the same transport and control interfaces through a profile client of type
 * com.c.a.a.a.a.a instead of BluetoothGatt objects. The constructor registers serviceListener with
 * com.c.a.a.a.a.b.a when an adapter exists. gattClient is never assigned in this class, so every
 * method that uses it needs it set first. Queued operations add a BleCommand to the service queue
 * and always return true, with no checks on address or characteristic. Direct operations pass
 * their result straight through from gattClient, resolving the device from the address each time
 * because no per-address map is kept.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;

public class ProfileBleManager implements BleTransport, BleControl {
	SN_BluetoothLeService service;
	private BluetoothAdapter mBtAdapter;
	com.c.a.a.a.a.a gattClient;

	public ProfileBleManager(SN_BluetoothLeService service) {
		this.service = service;
		// Uses the default adapter, not the one from BluetoothManager, and does not check the BLE
		// system feature.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			this.service.bluetoothNotAvailable();
		}else{
			com.c.a.a.a.a.b.a(this.service, serviceListener, 7);
		}
	}

	@Override
	public boolean isAdapterEnabled() {
		if (mBtAdapter != null) {
			return mBtAdapter.isEnabled();
		} else {
			return false;
		}
	}

	final com.c.a.a.a.a.c profileCallback = new GattCallbackAdapter(this);

	private final BluetoothProfile.ServiceListener serviceListener = new ProfileListener(this);

	@Override
	public boolean connect(String address) {
		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		return gattClient.a(device, false);
	}

	@Override
	public boolean readCharacteristic(String address, BleCharacteristic characteristic) {
		service.addBleRequest(new BleCommand(BleOperation.READ_CHARACTERISTIC, address, characteristic));
		return true;
	}

	@Override
	public boolean writeCharacteristic(String address, BleCharacteristic characteristic, String data) {
		service.addBleRequest(new BleCommand(BleOperation.WRITE_CHARACTERISTIC, address, characteristic));
		return true;
	}

	@Override
	public boolean connectGatt(String address) {
		service.addBleRequest(new BleCommand(BleOperation.CONNECT_GATT, address));
		return true;
	}

	@Override
	public void disconnect(String address) {

		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		gattClient.a(device);

	}

	@Override
	public boolean readCharacteristicDirect(String address, BleCharacteristic characteristic) {
		return gattClient.a(characteristic.toGattCharacteristic());
	}

	@Override
	public boolean writeCharacteristicDirect(String address, BleCharacteristic characteristic) {
		return gattClient.b(characteristic.toGattCharacteristic());
	}
	@Override
	public boolean setNotification(String address, BleCharacteristic characteristic) {
		com.c.a.a.a.a.d gattcharac = characteristic.toGattCharacteristic();
		// Always passes true, whatever the current request is, and unlike GattBleManager it does
		// not read the queued command.
		if (gattClient.a(gattcharac,true)) {
			com.c.a.a.a.a.e descriptor = gattcharac.a(SN_BluetoothLeService.DESC_CCC);
			if (descriptor != null) {
				// The descriptor is handed to the client as obtained, with no value set here.
				return gattClient.a(descriptor);
			} else {
				return false;
			}
		}else{
			return false;
		}
	}

	@Override
	public boolean enableNotification(String address, BleCharacteristic characteristic) {
		service.addBleRequest(new BleCommand(BleOperation.CHARACTERISTIC_NOTIFICATION, address, characteristic));
		return true;
	}

	@Override
	public boolean enableIndication(String address, BleCharacteristic characteristic) {
		service.addBleRequest(new BleCommand(BleOperation.CHARACTERISTIC_INDICATION, address, characteristic));
		return true;
	}

	@Override
	public boolean discoverServices(String address) {
		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		return gattClient.b(device);
	}

	@Override
	public ArrayList<BleGattService> getServices(String address) {
		// The list is never null, unlike GattBleManager's result for an unknown address. Each
		// result from gattClient.c is cast to com.c.a.a.a.a.h and wrapped in a BleGattService.
		ArrayList<BleGattService> requiredServices = new ArrayList<BleGattService>();
		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		List<com.c.a.a.a.a.h> mAdvertisedGattServices = (List<com.c.a.a.a.a.h>) gattClient.c(device);
		for (com.c.a.a.a.a.h service : mAdvertisedGattServices) {
			requiredServices.add(new BleGattService(service));
		}
		return requiredServices;
	}

}
