/*
 * Callback contract that reports the byte code returned after a modify-code command.
 */
package com.dortano.Impl;

public abstract class SC_ModifyCodeSetCmdCallBack {
	public abstract void onModifyCodeCmdFeedback(byte code);

}
