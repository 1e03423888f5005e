package com.velveria.pclinklibrary.exceptions;

/** Thrown when a meter reply is not a well-formed answer to the command sent. */
public class MeterCmdWrongException extends RuntimeException {
    public MeterCmdWrongException(String message) {
        super(message);
    }
}
