/*
 * Implements the same transport and control interfaces through a profile client of type
 * HealthProfileProxy instead of BluetoothGatt objects. The constructor registers serviceListener with
 * ProfileProxyFactory.requestProfileProxy when an adapter exists. gattClient is assigned by ProfileListener, so every
 * method that uses it needs it set first. Queued operations add a BleCommand to the service queue
 * and always return true, with no checks on address or characteristic. Direct operations pass
 * their result straight through from gattClient, resolving the device from the address each time
 * because no per-address map is kept.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.bluetooth.gatt.ipc.GattCharacteristic;
import com.bluetooth.gatt.ipc.GattDescriptor;
import com.bluetooth.gatt.ipc.GattService;
import com.bluetooth.gatt.ipc.HealthProfileProxy;
import com.bluetooth.gatt.ipc.ProfileProxyFactory;

import java.util.ArrayList;
import java.util.List;

public class ProfileBleManager implements BleTransport, BleControl {
	SN_BluetoothLeService service;
	private BluetoothAdapter mBtAdapter;
	HealthProfileProxy gattClient;

	public ProfileBleManager(SN_BluetoothLeService service) {
		this.service = service;
		// Uses the default adapter, not the one from BluetoothManager, and does not check the BLE
		// system feature.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			this.service.bluetoothNotAvailable();
		}else{
			ProfileProxyFactory.requestProfileProxy(this.service, serviceListener, 7);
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

	final com.bluetooth.gatt.ipc.GattCallbackAdapter profileCallback = new GattCallbackAdapter(this);

	private final BluetoothProfile.ServiceListener serviceListener = new ProfileListener(this);

	@Override
	public boolean connect(String address) {
		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		return gattClient.connect(device, false);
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
		gattClient.cancelConnection(device);

	}

	@Override
	public boolean readCharacteristicDirect(String address, BleCharacteristic characteristic) {
		return gattClient.readCharacteristic(characteristic.toGattCharacteristic());
	}

	@Override
	public boolean writeCharacteristicDirect(String address, BleCharacteristic characteristic) {
		return gattClient.writeCharacteristic(characteristic.toGattCharacteristic());
	}
	@Override
	public boolean setNotification(String address, BleCharacteristic characteristic) {
		GattCharacteristic gattcharac = characteristic.toGattCharacteristic();
		BleCommand command = service.getCurrentBleRequest();
		// Always passes true, whatever the current request is; the queued command only chooses
		// between indication and notification for the descriptor.
		if (gattClient.setCharacteristicNotification(gattcharac,true)) {
			GattDescriptor descriptor = gattcharac.getDescriptor(SN_BluetoothLeService.DESC_CCC);
			if (descriptor != null) {
				descriptor.setValue(command != null && command.operation == BleOperation.CHARACTERISTIC_INDICATION ?
						GattDescriptor.ENABLE_INDICATION_VALUE : GattDescriptor.ENABLE_NOTIFICATION_VALUE);
				return gattClient.writeDescriptor(descriptor);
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
		return gattClient.discoverServices(device);
	}

	@Override
	public ArrayList<BleGattService> getServices(String address) {
		// The list is never null, unlike GattBleManager's result for an unknown address. Each
		// result from gattClient.getServices is a GattService wrapped in a BleGattService.
		ArrayList<BleGattService> requiredServices = new ArrayList<BleGattService>();
		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		List<GattService> mAdvertisedGattServices = gattClient.getServices(device);
		for (GattService service : mAdvertisedGattServices) {
			requiredServices.add(new BleGattService(service));
		}
		return requiredServices;
	}

}
