package com.velveria.pclinklibrary.exceptions;

/** Thrown when no serial port (PL2303) is connected. */
public class NotConnectSerialPortException extends RuntimeException {
    public NotConnectSerialPortException() {
        super();
    }
}
