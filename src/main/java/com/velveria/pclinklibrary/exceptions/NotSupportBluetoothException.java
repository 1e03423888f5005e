package com.velveria.pclinklibrary.exceptions;

/** Thrown when the phone has no Bluetooth adapter. */
public class NotSupportBluetoothException extends RuntimeException {
    public NotSupportBluetoothException(String message) {
        super(message);
    }
}
