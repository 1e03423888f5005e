/*
 * Static factories for the Bluetooth and PL2303 meter connections, with or without a Handler for
 * state messages; the PL2303 ones throw NotConnectSerialPortException when no device can be found.
 */
package com.velveria.pclinklibrary.connection.util;

import android.content.Context;
import android.os.Handler;

import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;
import com.velveria.pclinklibrary.connection.PL2303Connection;

/**
 * Factory methods for the meter connections
 *
 **/
public class ConnectionManager {

    public static AndroidBluetoothConnection createAndroidBluetoothConnection(){
        return new AndroidBluetoothConnection();
    }

    public static AndroidBluetoothConnection createAndroidBluetoothConnection(Handler handler){
        return new AndroidBluetoothConnection(handler);
    }

    /**
     * Without a Handler the connection applies its baud rate at construction and posts no state
     * changes.
     */
    public static PL2303Connection createPL2303Connection(Context context){
        return new PL2303Connection(context);
    }

    public static PL2303Connection createPL2303Connection(Context context, Handler handler){
        return new PL2303Connection(context, handler);
    }
}
