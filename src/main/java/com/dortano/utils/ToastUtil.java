/*
 * One shared Toast; called from worker threads too, so both calls post to the main looper.
 */
package com.dortano.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Toast toast;

	public static void cancel() {
		mainHandler.post(new Runnable() {
			public void run() {
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
			}
		});
	}

	public static void show(final Context context, final String text) {
		mainHandler.post(new Runnable() {
			public void run() {
				toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}
