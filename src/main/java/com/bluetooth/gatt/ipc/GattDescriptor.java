/*
 * Holds one descriptor of a GattCharacteristic: its UUID, permission bits, owning characteristic
 * and a value. The three static arrays are two-byte values for the named enable and disable
 * states.
 */
package com.bluetooth.gatt.ipc;

import java.util.UUID;

public class GattDescriptor {
    public static final byte[] DISABLE_NOTIFICATION_VALUE = {
            0, 0
    };
    public static final byte[] ENABLE_INDICATION_VALUE = {
            2, 0
    };
    public static final byte[] ENABLE_NOTIFICATION_VALUE = {
            1, 0
    };
    protected UUID uuid;
    protected GattCharacteristic characteristic;
    protected int permissions;
    protected byte[] value;

    /**
     * value stays null until setValue is called.
     */
    GattDescriptor(GattCharacteristic gattCharacteristic, UUID uuid1, int perms) {
        characteristic = gattCharacteristic;
        uuid = uuid1;
        permissions = perms;
    }

    public GattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public boolean setValue(byte[] newValue) {
        value = newValue;
        return true;
    }

    public UUID getUuid() {
        return uuid;
    }


    public byte[] getValue() {
        return value;
    }
}
