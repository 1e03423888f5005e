/*
 * Declares parameterless connect and disconnect operations for a connection implementation.
 */
package com.velveria.pclinklibrary.connection;

public interface IPL2303Connection {
    public void connect();
    public void disconnect();
}
