package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A Wi-Fi access point linked to a check point (signing while connected to it counts as at the point).
 */
public class CheckPointWifiInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ssid = "";
	public String bssid = "";
	/** 1 = linked by an admin when signing */
	public int type;
	/** yyyy-MM-dd HH:mm:ss */
	public String lastUsedDate = "";

	public CheckPointWifiInfo() {
	}

	public CheckPointWifiInfo(JSONObject json) {
		ssid = json.optString("ssid");
		bssid = json.optString("bssid");
		type = json.optInt("type");
		lastUsedDate = json.optString("lastUsedDate");
	}
}
