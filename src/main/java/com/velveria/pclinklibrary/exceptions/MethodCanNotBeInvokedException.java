package com.velveria.pclinklibrary.exceptions;

/** Thrown when the method cannot be used on this meter or connection. */
public class MethodCanNotBeInvokedException extends RuntimeException {
    public MethodCanNotBeInvokedException(String message) {
        super(message);
    }
}
