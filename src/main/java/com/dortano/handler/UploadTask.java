/*
 * Runnable that loads pending records through SugarDao and hands them to SyncUtils.uploadData,
 * skipping the upload when the list is null or empty.
 */
package com.dortano.handler;

import com.dortano.sync.BloodSugarRecord;
import com.dortano.sync.SugarDao;
import com.dortano.sync.SyncUtils;

import java.util.ArrayList;

class UploadTask implements Runnable {

	final SN_MainHandler mainHandler;

	UploadTask(SN_MainHandler mainHandler) {
		this.mainHandler = mainHandler;
	}

	@Override
	public void run() {
		ArrayList<BloodSugarRecord> data = SugarDao.getPendingRecords();
		if (data != null && data.size() != 0) {
			SyncUtils.uploadData(data);
		}
	}
}
