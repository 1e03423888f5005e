/*
 * Stand-in for xUtils 2's DbException: wraps a failure of the SQLite store.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
