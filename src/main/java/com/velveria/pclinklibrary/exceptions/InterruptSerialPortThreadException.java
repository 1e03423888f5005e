package com.velveria.pclinklibrary.exceptions;

/** Thrown when the serial port connection was interrupted. */
public class InterruptSerialPortThreadException extends RuntimeException {
    public InterruptSerialPortThreadException() {
        super();
    }
}
