/*
 * Callback contract that reports a connection state code to its subscriber.
 */
package com.dortano.Impl;

public abstract class SC_BlueToothCallBack {
	public abstract void onConnectFeedBack(int state);

}
