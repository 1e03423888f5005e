/*
 * Local SQLite store, built on xUtils DbUtils, for glucose readings and per-device cloud
 * credentials; init must run first, because every method uses the static dbUtils it sets.
 * saveAllRecords and saveRecordIfAbsent trim the table, skip readings already stored for the
 * connected device, save the rest as pending and pass them to SyncUtils.uploadData. After a
 * successful upload, markUploaded flags those rows. saveAuthInfo writes the AccessInfo rows that
 * isAuthValid and getAuthTokens read.
 */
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
		dbUtils.configDebug(false);
		try {
			dbUtils.createTableIfNotExist(BloodSugarRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * saveOrUpdate is keyed by macAddress, so it replaces an earlier row for the same device
	 * rather than adding a second one.
	 */
	public static void saveAuthInfo(AccessInfo accessInfo) {
		dbUtils.configDebug(false);
		try {
			dbUtils.createTableIfNotExist(AccessInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		try {
			dbUtils.saveOrUpdate(accessInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The branch is chosen by the type of the first element, so the list is expected to hold one
	 * type. Each matched row gets committed set and uploadTime stamped with the current clock.
	 */
	public static <T> void markUploaded(ArrayList<T> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(0) instanceof BloodSugarData) {
				try {
					dbUtils.configAllowTransaction(true);
					BloodSugarData record = (BloodSugarData) list.get(i);
					// A BloodSugarData has no row id, so its row is found by exact creatTime plus
					// the connected device's address.
					Selector query = Selector.from(BloodSugarRecord.class).where("creatTime", "=", record.getCreatTime()).and("macAddress", "=", BluetoothConnectionManager.getDevice().getAddress());
					BloodSugarRecord pendingRecord = dbUtils.findFirst(query);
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
					// Runs after every item, even when its update threw, so the busy flag is false
					// once the loop ends.
					SN_MainHandler.isUploadBusy = false;
				}

			} else {
				BloodSugarRecord record = (BloodSugarRecord) list.get(i);
				try {
					dbUtils.configAllowTransaction(true);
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
				dbUtils.configAllowTransaction(true);
				Date dt = new Date(list.get(i).getCreatTime().getTime());
				// A reading at 10:15:42.000 is checked against this device's rows from 10:15:00 up
				// to, but not including, 10:16:00.
				dt.setSeconds(0);
				Date nextMinute = new Date(dt.getTime() + 60000);
				Selector selector = Selector.from(BloodSugarRecord.class).where(WhereBuilder.where("creatTime", ">=", dt).and("creatTime", "<", nextMinute)).and("macAddress", "=", BluetoothConnectionManager.getDevice().getAddress());

				BloodSugarRecord bloodSugarRecord = dbUtils.findFirst(selector);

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
		// A batch made up only of duplicates sends no request.
		if (mList.size() > 0)
			SyncUtils.uploadData(mList);

	}

	/**
	 * A failed save is only printed, so markUploaded later finds no row for that reading.
	 */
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
			dbUtils.save(record);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike saveAllRecords, the duplicate test matches creatTime exactly rather than by minute;
	 * if the lookup throws, the reading is saved anyway. The reading is uploaded even when it was
	 * stored as committed.
	 */
	public static void saveRecordIfAbsent(BloodSugarData data, boolean isHistory, Date uploadTime) {
		trimOldRecords();
		try {
			dbUtils.configAllowTransaction(true);
			Selector selector = Selector.from(BloodSugarRecord.class).where("creatTime", "=", data.getCreatTime()).and("macAddress", "=", BluetoothConnectionManager.getDevice().getAddress());

			if (dbUtils.findFirst(selector) != null)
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
		// A supplied uploadTime stores the row as already sent, which keeps it out of
		// getPendingRecords.
		if (uploadTime != null) {
			record.setUploadTime(uploadTime);
			record.setCommitted(true);
		} else
			record.setCommitted(false);
		dbUtils.configAllowTransaction(true);
		try {
			dbUtils.save(record);
		} catch (DbException e) {
			e.printStackTrace();
		}
		ArrayList<BloodSugarData> list = new ArrayList<>();
		list.add(data);
		SyncUtils.uploadData(list);
	}

	/**
	 * Returns at most 100 uncommitted rows, in findAll order: with 250 pending, the first 100 come
	 * back. Returns null if the query throws.
	 */
	public static ArrayList<BloodSugarRecord> getPendingRecords() {
		dbUtils.configAllowTransaction(true);
		BloodSugarRecord record = null;
		ArrayList<BloodSugarRecord> list = null;

		Selector query = Selector.from(BloodSugarRecord.class).where("isCommitServer", "!=", true);
		try {
			List<BloodSugarRecord> tmpList = dbUtils.findAll(query);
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

	/**
	 * authMode 1 passes without reading the database, and authMode 3 passes when any row exists
	 * for the connected device. Other modes also need the stored expiry, in seconds, to be at or
	 * after now. Example: an expiry of "1000" against a clock of 1000500 ms, which is 1000 s,
	 * still passes. No row, or a failed query, gives false.
	 */
	public static boolean isAuthValid() {
		dbUtils.configAllowTransaction(true);
		List<AccessInfo> list = null;
		if (AppConfig.authMode == 1)
			return true;
		try {
			Selector query = Selector.from(AccessInfo.class).where("macAddress", "=", BluetoothConnectionManager.getDevice().getAddress());
			list = dbUtils.findAll(query);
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

	/**
	 * Returns {accessToken, sessionKey} from the first AccessInfo row, whatever device it belongs
	 * to; SyncUtils puts index 0 in the request header and uses index 1 as the AES key. Returns
	 * null when no row exists or the query fails.
	 */
	public static String[] getAuthTokens() {
		dbUtils.configAllowTransaction(true);
		String[] keys = new String[2];
		AccessInfo info = null;
		try {
			info = dbUtils.findFirst(Selector.from(AccessInfo.class));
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
			dbUtils.configAllowTransaction(true);
			long count = dbUtils.count(BloodSugarRecord.class);
			BloodSugarRecord oldRecord = dbUtils.findFirst(BloodSugarRecord.class);
			if (oldRecord != null) {

				int oldestId = oldRecord.getRowId();
				// Prunes the oldest rows by id once the table holds more than 10000 records, keeping the newest 9000
				if (count > 10000) {
					// Example: 10500 rows with lowest id 1 delete ids below 1 + 10500 - 9000 =
					// 1501, which removes 1500 rows and leaves 9000 when the ids are consecutive.
					dbUtils.delete(BloodSugarRecord.class, WhereBuilder.where("id", "<", oldestId + count - 9000));

				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
