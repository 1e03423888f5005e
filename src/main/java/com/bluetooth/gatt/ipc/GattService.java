/*
 * Represents one service of a device as a node with its own characteristics and included services.
 * Package code builds it: the constructor sets the device, UUID, instance id and type, then
 * addCharacteristic and addIncludedService fill the two lists. Lookups are linear scans in
 * insertion order, by UUID alone or by UUID and instance id.
 */
package com.bluetooth.gatt.ipc;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class GattService {
    protected BluetoothDevice device;
    protected int instanceId;
    protected int handle;
    protected int type;
    protected UUID uuid;
    protected List characteristics;
    protected List includedServices;

    GattService(BluetoothDevice bluetoothdevice, UUID uuid1, int instId, int serviceType) {
        // handle starts at 0 and no code here changes it.
        handle = 0;
        device = bluetoothdevice;
        uuid = uuid1;
        instanceId = instId;
        type = serviceType;
        characteristics = new ArrayList();
        includedServices = new ArrayList();
    }


    final BluetoothDevice getDevice() {
        return device;
    }

    /**
     * A null uuid logs an error and returns null without scanning. equals is called on the
     * argument, so a characteristic with a null UUID is simply skipped.
     */
    public GattCharacteristic getCharacteristic(UUID uuid1) {
        if (uuid1 != null) {
            GattCharacteristic bluetoothgattcharacteristic;
            Iterator iterator = characteristics.iterator();
            do {
                if (!iterator.hasNext())
                    return null;
                bluetoothgattcharacteristic = (GattCharacteristic) iterator.next();
            } while (!uuid1.equals(bluetoothgattcharacteristic.getUuid()));
            return bluetoothgattcharacteristic;
        } else {
            Log.e("BtGatt.BluetoothGattService", "getCharacteristic() - uuid is null ");
            return null;
        }
    }

    // Matches the characteristic uuid and the characteristic's own instance id.
    final GattCharacteristic getCharacteristicByInstance(UUID uuid1, int instId) {
        // Has no null check, so a null uuid1 throws NullPointerException once the list is
        // non-empty. E.g. with two characteristics sharing a UUID and having instance ids 1 and 2,
        // getCharacteristic returns the first added, while instId 2 here returns the second.
        Iterator iterator = characteristics.iterator();
        while (iterator.hasNext()) {
            GattCharacteristic bluetoothgattcharacteristic = (GattCharacteristic) iterator.next();
            if (uuid1.equals(bluetoothgattcharacteristic.getUuid()) && bluetoothgattcharacteristic.getInstanceId() == instId)
                return bluetoothgattcharacteristic;
        }
        return null;
    }

    final void addCharacteristic(GattCharacteristic bluetoothgattcharacteristic) {
        characteristics.add(bluetoothgattcharacteristic);
    }

    final void addIncludedService(GattService bluetoothgattservice) {
        includedServices.add(bluetoothgattservice);
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getInstanceId() {
        return instanceId;
    }


    public int getType() {
        return type;
    }
}
