/*
 * Describes one Wi-Fi hotspot bound to a check-in point. The JSON constructor fills missing
 * strings with empty text and a missing type with 0.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 签到点绑定的Wi-Fi热点（连着该Wi-Fi签到即算在签到点）
 */
public class CheckPointWifiInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ssid = "";
	public String bssid = "";
	/** 1 = 管理员签到时绑定 */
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
