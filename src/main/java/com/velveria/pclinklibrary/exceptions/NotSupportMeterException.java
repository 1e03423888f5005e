package com.velveria.pclinklibrary.exceptions;

/** Thrown when the connected meter is not one the library supports. */
public class NotSupportMeterException extends RuntimeException {
    public NotSupportMeterException() {
        super();
    }
}
