package com.velveria.pclinklibrary.exceptions;

/** Thrown when no answer came within the receive timeout. */
public class CommunicationTimeoutException extends RuntimeException {
    public CommunicationTimeoutException() {
        super();
    }
}
