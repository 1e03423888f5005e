/*
 * Broadcast receiver, built with the main handler, that on each delivered broadcast asks
 * ConnectivityManager for the mobile and Wi-Fi network info and tests whether either link is
 * connected.
 */
package com.dortano.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

	final SN_MainHandler mainHandler;

	public NetworkChangeReceiver(SN_MainHandler mainHandler) {
		this.mainHandler = mainHandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = null;
		// An exception from the mobile lookup is printed and leaves gprs null, which satisfies the
		// condition below without calling isConnected on it.
		try {
			gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (gprs == null || gprs.isConnected() || wifi.isConnected()) {
			// no action is taken on a connectivity change
		}
	}

}
