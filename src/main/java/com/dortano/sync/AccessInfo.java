/*
 * A row in the BaseInfo table that holds the cloud credentials authentication returns for one
 * device. macAddress is the primary key, so SugarDao.saveAuthInfo replaces the earlier row for the
 * same device instead of adding another.
 */
package com.dortano.sync;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "BaseInfo")
public class AccessInfo {
	@Column(name = "sessionKey")
	private String sessionKey;
	@Id
	@Column(name = "macAddress")
	private String macAddress;
	@Column(name = "isBleDevice")
	private boolean isBleDevice;
	@Column(name = "accessToken")
	private String accessToken;
	/**
	 * Expiry in whole seconds, stored as text; isAuthValid parses it with Long.valueOf and
	 * compares it to the current time in seconds.
	 */
	@Column(name = "accessTokenExpire")
	private String accessTokenExpire;

	public String getAccessToken() {
		return accessToken;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setBleDevice(boolean state) {
		isBleDevice = state;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessTokenExpire() {
		return accessTokenExpire;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setAccessTokenExpire(String accessTokenExpire) {
		this.accessTokenExpire = accessTokenExpire;
	}

}
