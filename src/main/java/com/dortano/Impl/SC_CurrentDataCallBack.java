/*
 * Abstract callback that receives typed data, synced data and integer status changes.
 */
package com.dortano.Impl;

public abstract class SC_CurrentDataCallBack<T> {
	public abstract void onReceiveSucess(T data);

	public abstract void onStatusChange(int status);

	public abstract void onReceiveSyncData(T data);

}
