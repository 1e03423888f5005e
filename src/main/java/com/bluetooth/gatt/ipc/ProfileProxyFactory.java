package com.bluetooth.gatt.ipc;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Factory that creates proxy objects for talking to a profile over IPC.
 */

public class ProfileProxyFactory {

    /**
     * Request a profile proxy object
     *
     * @param context Context used to bind to the profile
     * @param listener {@link BluetoothProfile.ServiceListener} passed to the created proxy
     * @param type Profile which need to be connected.
     * <ul>
     * <li> 7 for Health profile</li>
     * <li> 8 for Gatt profile</li>
     * </ul>
     *
     * @return true if a proxy was created, false for a null context or listener or an unknown type
     */

    public static boolean requestProfileProxy(Context context,
                                              BluetoothProfile.ServiceListener listener, int type) {

        if ((context != null) && (listener != null)) {

            if (type == 7) {
                new HealthProfileProxy(context, listener);
            } else if (type == 8) {
                new GattProfileProxy(context, listener);
            } else {
                return false;
            }

            return true;

        } else {
            return false;
        }

    }
}
