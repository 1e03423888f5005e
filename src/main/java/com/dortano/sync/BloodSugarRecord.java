/*
 * One stored glucose reading in the SC_BloodSuger table, written and queried by SugarDao and
 * serialized by SyncUtils. macAddress ties each row to a device, and SugarDao uses creatTime to
 * spot duplicates and to find the row that belongs to an uploaded reading. committed starts false
 * and is set true once an upload succeeds, which takes the row out of getPendingRecords.
 */
package com.dortano.sync;

import com.lidroid.xutils.b.a.g;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "SC_BloodSuger")
public class BloodSugarRecord {
	/**
	 * Held as text, for example "5.6"; buildGlucoseJson parses it back with Double.valueOf before
	 * formatting.
	 */
	@Column(name = "bloodSuger")
	private String bloodSugarValue;
	/**
	 * Row id that trimOldRecords uses as the base for its cut-off when pruning the oldest rows.
	 */
	@g
	@Id
	private int id;
	@Column(name = "macAddress")
	private String macAddress;
	@Column(name = "creatTime")
	private Date creatTime;
	@Column(name = "isCommitServer")
	private boolean committed = false;
	@Column(name = "tempreture")
	private String temperature;
	/**
	 * "1" for history readings and "-1" otherwise, as SugarDao sets it; sent unchanged as
	 * isHistoricalData.
	 */
	@Column(name = "isHistory")
	private String historyFlag;
	@Column(name = "addTime")
	private Date addTime;
	@Column(name = "uploadTime")
	private Date uploadTime;

	public int getRowId() {
		return id;
	}
	public void setMacAddress(String address) {
		this.macAddress = address;
	}
	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}
	public void setCommitted(boolean committed) {
		this.committed = committed;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	public void setBloodSugarValue(String bloodSugarValue) {
		this.bloodSugarValue = bloodSugarValue;
	}
	public String getBloodSugarValue() {
		return bloodSugarValue;
	}
	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public Date getCreatTime() {
		return creatTime;
	}
	public void setHistoryFlag(String historyFlag) {
		this.historyFlag = historyFlag;
	}
	public String getHistoryFlag() {
		return historyFlag;
	}

}
