/*
 * Handles the reply to SyncUtils.authenticate. A "00" status stores the returned access token,
 * expiry and session key for the connected device through SugarDao.saveAuthInfo, then reports the
 * caller's result code. A network failure, or any exception while reading the reply, raises the
 * same error through ErrorHandler. Any other status is ignored.
 */
package com.dortano.sync;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dortano.bluetooth.BluetoothConnectionManager;
import com.dortano.command.ReportProtocol;
import com.dortano.handler.ErrorHandler;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.LogUtil;

import org.json.JSONObject;

final class AuthCallback extends RequestCallBack<String> {
	/**
	 * May be null, in which case nothing is reported after a successful store.
	 */
	final Integer resultCode;

	AuthCallback(Integer resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public void onFailure(HttpException e, String msg) {
		LogUtil.log("AuthenticateUtils", "error" + msg);
		ErrorHandler.sendError(8205, 16);
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		LogUtil.log("AuthenticateUtils", "responseInfo received");
		try {
			JSONObject json = new JSONObject(responseInfo.result);
			LogUtil.log("AuthenticateUtils", "statusCode:" + json.optString("statusCode"));
			if ("00".equals(json.getString("statusCode"))) {
				AccessInfo accessInfo = new AccessInfo();
				accessInfo.setAccessToken(json.getString("accessToken"));

				// Long.valueOf rejects a non-numeric expiry and sends it to the catch block; a
				// padded value such as "0123" is stored as "123".
				String expire = json.getString("accessTokenExpire");
				accessInfo.setAccessTokenExpire(Long.valueOf(expire) + "");
				accessInfo.setSessionKey(json.getString("sessionKey"));
				// The row is keyed to the device that is connected when the reply arrives.
				accessInfo.setMacAddress(BluetoothConnectionManager.getDevice().getAddress());
				accessInfo.setBleDevice(SN_MainHandler.isBleState());
				SugarDao.saveAuthInfo(accessInfo);
				if (resultCode != null) {
					ReportProtocol.reportAuth(resultCode);
				}
			}
		} catch (Exception e) {
			LogUtil.log("AuthenticateUtils", "error" + e);
			ErrorHandler.sendError(8205, 16);
		}
	}

}
