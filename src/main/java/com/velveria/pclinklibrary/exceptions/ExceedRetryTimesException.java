package com.velveria.pclinklibrary.exceptions;

/** Thrown when the meter gave no answer within the retry times. */
public class ExceedRetryTimesException extends RuntimeException {
    public ExceedRetryTimesException() {
        super();
    }
}
