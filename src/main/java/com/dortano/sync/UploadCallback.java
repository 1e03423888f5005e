/*
 * Handles the reply to SyncUtils.uploadData for one batch. Only a "00" status marks the batch as
 * uploaded, through SugarDao.markUploaded. Every outcome, including a network failure or an
 * unreadable reply, leaves SN_MainHandler.isUploadBusy false.
 */
package com.dortano.sync;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

final class UploadCallback extends RequestCallBack<String> {
	/**
	 * The same list object given to uploadData, so markUploaded sees exactly the items that were
	 * sent.
	 */
	final ArrayList pendingList;

	UploadCallback(ArrayList list) {
		this.pendingList = list;

	}

	@Override
	public void onFailure(HttpException e, String msg) {
		LogUtil.log("AuthenticateUtils", "error" + msg);
		SN_MainHandler.isUploadBusy = false;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		LogUtil.log("AuthenticateUtils", "responseInfo.result:[" + responseInfo.result + "]");
		try {
			JSONObject json = new JSONObject(responseInfo.result);
			if ("00".equals(json.getString("statusCode"))) {
				SugarDao.markUploaded(pendingList);
			}
		} catch (Exception e) {
			LogUtil.log("AuthenticateUtils", "error" + e);
			SN_MainHandler.isUploadBusy = false;
		}
		SN_MainHandler.isUploadBusy = false;
	}

}
