package com.velveria.pclinklibrary.exceptions;

/** Thrown when a Bluetooth operation of BluetoothUtil failed. */
public class AndroidDeviceBluetoothUtilException extends RuntimeException {
    public AndroidDeviceBluetoothUtilException(String message) {
        super(message);
    }
}
