/*
 * Callback contract that delivers each device found during a search, typed as T.
 */
package com.dortano.Impl;

public abstract class SC_BlueToothSearchCallBack<T> {
	public abstract void onBlueToothSeaching(T device);

}
