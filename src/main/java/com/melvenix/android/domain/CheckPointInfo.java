/*
 * Describes a company check-in point, either created empty with the field defaults or read from a
 * server JSON object.
 */
package com.melvenix.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司的签到点（考勤地点）：位置、名称、签到半径及绑定的Wi-Fi
 */
public class CheckPointInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 考勤设置ID */
	public String id = "";
	public double lat;
	public double lng;
	public String positionName = "";
	public String address = "";
	/** 签到半径，单位米 */
	public int offset = 200;
	public List<CheckPointWifiInfo> wifiInfo_list = new ArrayList<CheckPointWifiInfo>();
	/** wifiInfo_list，发给服务器的JSON数组文本 */
	public String wifis = "";

	public CheckPointInfo() {
	}

	/**
	 * Coordinates default to 0 and offset to 200 metres when absent. When "wifis" is an array,
	 * each object entry becomes a CheckPointWifiInfo, and wifis keeps the whole array's text,
	 * including entries skipped from the list. Without the array, both stay empty.
	 */
	public CheckPointInfo(JSONObject json) {
		id = json.optString("id");
		lat = json.optDouble("lat", 0);
		lng = json.optDouble("lng", 0);
		positionName = json.optString("positionName");
		address = json.optString("address");
		offset = json.optInt("offset", 200);
		JSONArray array = json.optJSONArray("wifis");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					wifiInfo_list.add(new CheckPointWifiInfo(item));
				}
			}
			wifis = array.toString();
		}
	}
}
