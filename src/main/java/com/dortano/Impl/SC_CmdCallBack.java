/*
 * Callback contract that reports the integer result code of a sent command.
 */
package com.dortano.Impl;

public abstract class SC_CmdCallBack {
	public abstract void onCmdFeedback(int resultCode);

}
