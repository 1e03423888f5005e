/*
 * Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure; its code is the HTTP
 * status of the answer, or 0 when no answer came (connection refused, timeout...).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
