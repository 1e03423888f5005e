package com.dortano.sync;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dortano.bluetooth.AppConfig;
import com.dortano.bluetooth.BluetoothConnectionManager;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SugarDao {
	private static DbUtils dbUtils = null;

	public static void init(Context context) {
		dbUtils = DbUtils.create(context, "Dortano");
		dbUtils.a(false);
		try {
			dbUtils.c(BloodSugarRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void saveAuthInfo(AccessInfo accessInfo) {
		dbUtils.a(false);
		try {
			dbUtils.c(AccessInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		try {
			dbUtils.a(accessInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static <T> void markUploaded(ArrayList<T> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(0) instanceof BloodSugarData) {
				try {
					dbUtils.b(true);
					BloodSugarData record = (BloodSugarData) list.get(i);
					Selector query = Selector.from(BloodSugarRecord.class).a("creatTime", "=", record.getCreatTime()).b("macAddress", "=", BluetoothConnectionManager.getDevice().getAddress());
					BloodSugarRecord pendingRecord = dbUtils.a(query);
					// a reading whose local save failed has no row to mark
					if (pendingRecord == null)
						continue;
					pendingRecord.setCommitted(true);
					long timestamp = System.currentTimeMillis();
					pendingRecord.setUploadTime(new Date(timestamp));
					dbUtils.update(pendingRecord, "isCommitServer", "uploadTime");

				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					SN_MainHandler.isUploadBusy = false;
				}

			} else {
				BloodSugarRecord record = (BloodSugarRecord) list.get(i);
				try {
					dbUtils.b(true);
					long timestamp = System.currentTimeMillis();
					record.setUploadTime(new Date(timestamp));
					record.setCommitted(true);
					dbUtils.update(record, "isCommitServer", "uploadTime");

				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					SN_MainHandler.isUploadBusy = false;
				}
			}
		}

	}

	public static void saveAllRecords(ArrayList<BloodSugarData> list, boolean isHistory, Date uploadTime) {
		trimOldRecords();
		ArrayList<BloodSugarData> mList = new ArrayList<BloodSugarData>();
		// Only readings with no stored record in the same minute are saved and uploaded
		for (int i = 0; i < list.size(); i++) {

			try {
				dbUtils.b(true);
				Date dt = new Date(list.get(i).getCreatTime().getTime());
				dt.setSeconds(0);
				Date nextMinute = new Date(dt.getTime() + 60000);
				Selector selector = Selector.from(BloodSugarRecord.class).a(WhereBuilder.a("creatTime", ">=", dt).b("creatTime", "<", nextMinute)).b("macAddress", "=", BluetoothConnectionManager.getDevice().getAddress());

				BloodSugarRecord bloodSugarRecord = dbUtils.a(selector);

				if (bloodSugarRecord == null) {
					mList.add(list.get(i));
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
		for (int i = 0; i < mList.size(); i++) {
			saveRecord(mList.get(i), true);
		}
		if (mList.size() > 0)
			SyncUtils.uploadData(mList);

	}

	private static void saveRecord(BloodSugarData data, boolean isHistory) {
		BloodSugarRecord record = new BloodSugarRecord();
		record.setMacAddress(BluetoothConnectionManager.getDevice().getAddress());
		record.setBloodSugarValue(String.valueOf(data.getBloodSugarValue()));
		record.setCreatTime(data.getCreatTime());
		record.setTemperature(String.valueOf(data.getTemperature()));
		if (isHistory)
			record.setHistoryFlag("1");
		else
			record.setHistoryFlag("-1");
		record.setCommitted(false);
		long timestamp = System.currentTimeMillis();
		record.setAddTime(new Date(timestamp));
		try {
			dbUtils.b(record);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void saveRecordIfAbsent(BloodSugarData data, boolean isHistory, Date uploadTime) {
		trimOldRecords();
		try {
			dbUtils.b(true);
			Selector selector = Selector.from(BloodSugarRecord.class).a("creatTime", "=", data.getCreatTime()).b("macAddress", "=", BluetoothConnectionManager.getDevice().getAddress());

			if (dbUtils.a(selector) != null)
				return;
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		BloodSugarRecord record = new BloodSugarRecord();
		record.setMacAddress(BluetoothConnectionManager.getDevice().getAddress());
		record.setBloodSugarValue(String.valueOf(data.getBloodSugarValue()));
		record.setCreatTime(data.getCreatTime());
		record.setTemperature(String.valueOf(data.getTemperature()));
		if (isHistory)
			record.setHistoryFlag("1");
		else
			record.setHistoryFlag("-1");
		long timestamp = System.currentTimeMillis();
		record.setAddTime(new Date(timestamp));
		if (uploadTime != null) {
			record.setUploadTime(uploadTime);
			record.setCommitted(true);
		} else
			record.setCommitted(false);
		dbUtils.b(true);
		try {
			dbUtils.b(record);
		} catch (DbException e) {
			e.printStackTrace();
		}
		ArrayList<BloodSugarData> list = new ArrayList<>();
		list.add(data);
		SyncUtils.uploadData(list);
	}

	public static ArrayList<BloodSugarRecord> getPendingRecords() {
		dbUtils.b(true);
		BloodSugarRecord record = null;
		ArrayList<BloodSugarRecord> list = null;

		Selector query = Selector.from(BloodSugarRecord.class).a("isCommitServer", "!=", true);
		try {
			List<BloodSugarRecord> tmpList = dbUtils.b(query);
			int count = 100;
			int listSize = tmpList.size();
			if (listSize > count) {// >100
				listSize = count;
			}
			list = new ArrayList<>();
			for (int i = 0; i < listSize; i++) {
				record = tmpList.get(i);
				list.add(record);

			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static boolean isAuthValid() {
		dbUtils.b(true);
		List<AccessInfo> list = null;
		if (AppConfig.authMode == 1)
			return true;
		try {
			Selector query = Selector.from(AccessInfo.class).a("macAddress", "=", BluetoothConnectionManager.getDevice().getAddress());
			list = dbUtils.b(query);
			if (list != null && list.size() > 0 && list.get(0) != null) {
				if (AppConfig.authMode == 3) {
					return true;
				} else {
					long timestamp = System.currentTimeMillis();
					timestamp = timestamp / 1000;
					long expire = Long.valueOf(list.get(0).getAccessTokenExpire());
					return expire >= timestamp;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;

	}

	public static String[] getAuthTokens() {
		dbUtils.b(true);
		String[] keys = new String[2];
		AccessInfo info = null;
		try {
			info = dbUtils.a(Selector.from(AccessInfo.class));
			if (info != null) {
				keys[0] = info.getAccessToken();
				keys[1] = info.getSessionKey();
				return keys;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void trimOldRecords() {
		try {
			dbUtils.b(true);
			long count = dbUtils.b(BloodSugarRecord.class);
			BloodSugarRecord oldRecord = dbUtils.a(BloodSugarRecord.class);
			if (oldRecord != null) {

				int oldestId = oldRecord.getRowId();
				// Prunes the oldest rows by id once the table holds more than 10000 records, keeping the newest 9000
				if (count > 10000) {
					dbUtils.delete(BloodSugarRecord.class, WhereBuilder.a("id", "<", oldestId + count - 9000));

				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
