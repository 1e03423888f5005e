/*
 * Callback contract for received readings with their record counts, and for Bluetooth state
 * changes.
 */
package com.dortano.Impl;

public abstract class SC_DataCallBack<T> {

	public abstract void onReceiveSucess(T obj, int haveRecordCount, int historyCount);

	public abstract void onStatusChange(int bluetoothState);

}
