/*
 * Static helpers that post Message objects to one shared Android Handler, packing the payload into
 * a Bundle under a fixed key per type: int and Serializable under "msgarg", String under "msgstr",
 * bytes under "msgbuf"; the receiving handler must read these same keys.
 */
package com.dortano.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

public class ErrorHandler {
	/**
	 * Shared by every sender; setHandler must run before any send call, since a null handler
	 * throws NullPointerException at obtainMessage.
	 */
	private static Handler handler;

	public static void sendEmpty(int what) {
		handler.sendMessage(handler.obtainMessage(what));
	}

	public static void sendInt(int what, int arg1) {
		Bundle bundle = new Bundle();
		bundle.putInt("msgarg", arg1);
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public static void sendSerializable(int what, Serializable serializable) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("msgarg", serializable);
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public static void sendString(int what, String arg1) {
		Bundle bundle = new Bundle();
		bundle.putString("msgstr", arg1);
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public static void sendBytes(int what, byte[] bytesArray) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("msgbuf", bytesArray);
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	// The forms the parsers and the sync callbacks call: ints and bytes under "msgarg" as int,
	// byte[] under "msgbuf", any other Serializable under "msgarg".
	public static void sendMessage(int what) { sendEmpty(what); }
	public static void sendMessage(int what, int arg1) { sendInt(what, arg1); }
	public static void sendMessage(int what, Object obj) { if (obj instanceof byte[]) sendBytes(what, (byte[]) obj); else sendSerializable(what, (Serializable) obj); }
	public static void sendError(int what, int code) { sendInt(what, code); }

	public static void setHandler(Handler h) {
		handler = h;
	}

}
