/*
 * Holds one characteristic of a GattService: its UUID, instance id, property and permission bits,
 * chosen write type, descriptors and last value. Only package code can construct it and add
 * descriptors, so the descriptor list is filled while the service tree is built; getDescriptor
 * then searches that list.
 */
package com.bluetooth.gatt.ipc;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class GattCharacteristic {
    protected int instanceId;
    protected UUID uuid;
    protected int properties;
    protected int permissions;
    protected int writeType;
    protected List descriptors;
    protected GattService service;
    protected byte[] value;
    protected int writeTypeDefault = 16;

    GattCharacteristic(GattService bluetoothGattService, UUID uuid1, int instId, int props, int perms) {
        uuid = uuid1;
        instanceId = instId;
        properties = props;
        permissions = perms;
        service = bluetoothGattService;
        value = null;
        descriptors = new ArrayList();
        // The write type is derived from the properties: with the write-without-response bit set,
        // writes default to no response, otherwise to the acknowledged default write.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        else
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
    }

    /**
     * Linear search that returns the first descriptor whose UUID equals the argument, or null when
     * none matches or the list is empty.
     */
    public GattDescriptor getDescriptor(UUID uuid1) {
        GattDescriptor bluetoothgattdescriptor;
        Iterator iterator = descriptors.iterator();
        do {
            if (!iterator.hasNext())
                return null;
            bluetoothgattdescriptor = (GattDescriptor) iterator.next();
        } while (!bluetoothgattdescriptor.getUuid().equals(uuid1));
        return bluetoothgattdescriptor;
    }

    public GattService getService() {
        return service;
    }

    final void addDescriptor(GattDescriptor bluetoothgattdescriptor) {
        descriptors.add(bluetoothgattdescriptor);
    }

    /**
     * Stores the array reference without copying and always returns true.
     */
    public boolean setValue(byte[] newValue) {
        value = newValue;
        return true;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public int getProperties() {
        return properties;
    }


    public int getWriteType() {
        return writeType;
    }


    public byte[] getValue() {
        return value;
    }
}
