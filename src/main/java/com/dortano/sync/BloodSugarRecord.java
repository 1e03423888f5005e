package com.dortano.sync;

import com.lidroid.xutils.b.a.g;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(a = "SC_BloodSuger")
public class BloodSugarRecord {
	@Column(a = "bloodSuger")
	private String bloodSugarValue;
	@g
	@Id
	private int id;
	@Column(a = "macAddress")
	private String macAddress;
	@Column(a = "creatTime")
	private Date creatTime;
	@Column(a = "isCommitServer")
	private boolean committed = false;
	@Column(a = "tempreture")
	private String temperature;
	@Column(a = "isHistory")
	private String historyFlag;
	@Column(a = "addTime")
	private Date addTime;
	@Column(a = "uploadTime")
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
