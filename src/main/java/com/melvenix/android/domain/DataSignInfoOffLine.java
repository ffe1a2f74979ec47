/*
 * Stores a check-in that could not be sent, with everything needed to send it again.
 * saveDataSignInfoOffline copies the request's parameters into a new record, turning absent text
 * into empty strings and absent or malformed numbers into 0 or the field default. It then stamps
 * the current time as both the clock-in time and the local ID.
 */
package com.melvenix.android.domain;

import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import oauth.signpost.http.HttpParameters;

/**
 * 未能发出的签到（无网络或服务器失败），连同重发所需的全部数据保存在手机上，
 * 之后通过CommonBusinessPacket.importSign（或拍照签到的请求包）重新发送
 */
public class DataSignInfoOffLine implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 本地ID：签到时间的毫秒数文本 */
	public String id = "";
	public double latitude;
	public double longtitude;
	public double org_latitude;
	public double org_longitude;
	public String featureName = "";
	public String featurenamedetail = "";
	public String ssid = "";
	public String bssid = "";
	/** 签到方式：manual、auto或photo */
	public String clockInType = "";
	/** 签到时间（毫秒） */
	public long clockInTime;
	/** 签到对应的接口：sign.json或update_sign.json */
	public String mInterfaceUrl = "";
	/** 更新所对应的服务器签到ID */
	public String updateSignId = "";
	public String remark = "";
	/** 拍照签到汇报对象的oid */
	public String managerOId = "";
	/** 拍照签到：1 = 内勤，2 = 外勤 */
	public int inCompany = 2;
	/** 记录保存日期，yyyy-MM-dd */
	public String saveDate = "";
	/** 拍照签到的图片 */
	public ArrayList<StatusAttachment> attachment = new ArrayList<StatusAttachment>();

	/**
	 * 由失败的签到请求参数生成离线记录，时间戳取当前时间
	 */
	public static DataSignInfoOffLine saveDataSignInfoOffline(HttpClientKDBasePostPacket request) {
		DataSignInfoOffLine data = new DataSignInfoOffLine();
		// Only the first value of each parameter name is read, so repeated names lose their later
		// values.
		HttpParameters params = request.mHttpParameters;
		data.latitude = toDouble(params.getFirst("latitude"));
		data.longtitude = toDouble(params.getFirst("longitude"));
		data.org_latitude = toDouble(params.getFirst("org_latitude"));
		data.org_longitude = toDouble(params.getFirst("org_longitude"));
		data.featureName = emptyIfNull(params.getFirst("featurename"));
		data.featurenamedetail = emptyIfNull(params.getFirst("featurenamedetail"));
		data.ssid = emptyIfNull(params.getFirst("ssid"));
		data.bssid = emptyIfNull(params.getFirst("bssid"));
		data.clockInType = emptyIfNull(params.getFirst("clockInType"));
		data.remark = emptyIfNull(params.getFirst("remark"));
		data.managerOId = emptyIfNull(params.getFirst("managerOId"));
		// A missing or non-numeric inCompany keeps the field default of 2, so an unparsable value
		// is treated like an absent one.
		String inCompany = params.getFirst("inCompany");
		if (inCompany != null) {
			try {
				data.inCompany = Integer.parseInt(inCompany);
			} catch (NumberFormatException e) {
				// 保留默认值
			}
		}
		// The request's "id" parameter is the server check-in being updated, not the local ID,
		// which is set below from the clock.
		data.updateSignId = emptyIfNull(params.getFirst("id"));
		data.mInterfaceUrl = emptyIfNull(request.mInterfaceUrl);
		// clockInTime is when the record is saved, not when the request was built. id is the same
		// instant as text, so 1234567890123 becomes "1234567890123", and two saves in one
		// millisecond share an ID.
		data.clockInTime = System.currentTimeMillis();
		data.id = String.valueOf(data.clockInTime);
		data.saveDate = DateUtil.date2String(new Date(data.clockInTime), DateUtil.DEFAULT_DATE_FORMAT);
		return data;
	}

	/**
	 * Null and malformed text both yield 0, so a lost coordinate is saved as 0.0 instead of
	 * failing the save.
	 */
	private static double toDouble(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	public long getClockInTime() {
		return clockInTime;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getRemark() {
		return remark;
	}
}
