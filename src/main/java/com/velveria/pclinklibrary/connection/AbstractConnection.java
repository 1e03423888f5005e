/*
 * Base for connections that send int-array commands and read int-array replies, with retry and
 * timing settings. Subclasses supply send, receive and receive2. The exchange methods repeat a
 * send followed by a receive until one receive returns non-null or the retry count runs out. The
 * timing values are only stored and returned here, for subclasses to read.
 */
package com.velveria.pclinklibrary.connection;

import com.velveria.pclinklibrary.exceptions.ExceedRetryTimesException;

import java.util.List;

public abstract class AbstractConnection {
	protected boolean mCanScanV3KNV = true;
	public boolean mV3KNV = false;
	public List<Byte> mKNVData = null;

	private int mRxTimeoutInMillis, mTxCommandDelayInMillis,
			mTxOneByteDelayInMillis;

	private int mRetryTimes;

	public int getRxTimeoutInMillis() {
		return mRxTimeoutInMillis;
	}

	public int getTxCommandDelayInMillis() {
		return mTxCommandDelayInMillis;
	}

	public int getTxOneByteDelayInMillis() {
		return mTxOneByteDelayInMillis;
	}

	public int[] sendAndReceive(int[] txCmd) {
		return sendAndReceive(txCmd, txCmd.length);
	}

	/**
	 * Each attempt resends the whole command, and a null from receive counts as a failed attempt.
	 * With mRetryTimes still at its default of 0, the loop never runs and the call throws at once.
	 */
	public int[] sendAndReceive(int[] txCmd, int rxCmdLength) {
		int[] rxCmd = null;
		for (int i = 0; i < mRetryTimes; ++i) {
			send(txCmd);
			rxCmd = receive(rxCmdLength);
			if (rxCmd != null)
				break;
		}
		if (rxCmd == null)
			throw new ExceedRetryTimesException();
		return rxCmd;
	}
	
	/**
	 * Same retry loop as sendAndReceive, but each reply is read through receive2.
	 */
	public int[] sendAndReceive2(int[] txCmd, int rxCmdLength) {
		int[] rxCmd = null;
		for (int i = 0; i < mRetryTimes; ++i) {
			send(txCmd);
			rxCmd = receive2(rxCmdLength);
			if (rxCmd != null)
				break;
		}
		if (rxCmd == null)
			throw new ExceedRetryTimesException();
		return rxCmd;
	}
	
	/**
	 * Only receives, with no send, and returns null instead of throwing when every attempt fails.
	 */
	public int[] ReceiveRxCmd(int rxCmdLength) {
		int[] rxCmd = null;
		for (int i = 0; i < mRetryTimes; ++i) {
			rxCmd = receive(rxCmdLength);
			if (rxCmd != null)
				break;
		}
		return rxCmd;
	}

	public void setRetryTimes(int retryTimes) {
		mRetryTimes = retryTimes;
	}

	public void setRxTimeoutInMillis(int rxTimeoutInMillis) {
		mRxTimeoutInMillis = rxTimeoutInMillis;
	}

	public void setTxCommandDelayInMillis(int txCommandDelayInMillis) {
		mTxCommandDelayInMillis = txCommandDelayInMillis;
	}

	public void setTxOneByteDelayInMillis(int txOneByteDelayInMillis) {
		mTxOneByteDelayInMillis = txOneByteDelayInMillis;
	}

	public abstract void send(int[] cmd);

	public abstract int[] receive(int rxCmdLength);
	
	public abstract int[] receive2(int rxCmdLength);
}
