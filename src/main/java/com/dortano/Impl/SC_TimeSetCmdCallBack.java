/*
 * Callback contract that reports the Date returned after a time-set command.
 */
package com.dortano.Impl;

import java.util.Date;

public abstract class SC_TimeSetCmdCallBack {
	public abstract void onTimeSetCmdFeedback(Date date);
}
