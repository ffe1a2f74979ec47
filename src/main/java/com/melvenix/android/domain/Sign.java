/*
 * Models one attendance check-in, built either empty for local records or from a server answer.
 * The JSON constructor accepts both a bare sign object and a {success, error, data} wrapper: it
 * rejects a null answer or success=false with a WeiboException, then unwraps data if present and
 * reads the fields. Missing coordinates default to -1 and a missing time to now.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 当前用户的一条移动签到记录。解析自
 * /attendance/sign.json、update_sign.json的返回及/attendance/list.json的条目；网络失败时
 * 保存在手机上的记录设置了isOffLine，并带有其DataSignInfoOffLine的ID
 */
public class Sign implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 状态：签到位置不在公司任何签到点内 */
	public static final int STATUS_OUTSIDE = 0;
	/** 状态：在签到点签到 */
	public static final int STATUS_OK = 1;
	/** 状态：公司未设置签到点 */
	public static final int STATUS_NO_CHECKPOINT = 2;
	/** 状态：Wi-Fi未绑定签到点（改为按位置签到） */
	public static final int STATUS_WIFI_NOT_LINKED = 3;

	public String id = "";
	/** 签到时间（毫秒） */
	public long datetime;
	public String featureName = "";
	public String featureNameDetail = "";
	public double latitude = -1;
	public double longitude = -1;
	public int status;
	/** 签到匹配的考勤设置（签到点）ID */
	public String attendSetId = "";
	/** 拍照签到的图片ID，逗号分隔 */
	public String photoIds = "";
	public String remark = "";
	public String clockInType = "";
	/** 签到后显示的服务器备注（可分享） */
	public String extraRemark = "";
	/** 随签到分享到动态的文本 */
	public String mbShare;
	public String content;
	/** 管理员在签到点外签到时为"OutSide" */
	public String isOutSide;
	/** 本地保存，尚未发送 */
	public boolean isOffLine;
	/** 拍照签到中服务器尚不知道的本地图片 */
	public ArrayList<StatusAttachment> statusAttachments;

	public Sign() {
	}

	/**
	 * @param json 签到对象，或服务器返回{success, error, data: sign}
	 */
	public Sign(JSONObject json) throws WeiboException {
		if (json == null) {
			throw new WeiboException("no sign in the answer");
		}
		// Only an explicit success=false is an error; an object without a success key is read as a
		// bare sign.
		if (json.has("success") && !json.optBoolean("success")) {
			throw new WeiboException(json.optString("error", "sign failed"), json.optInt("errorCode"));
		}
		// When data is absent the outer object itself is read, so both response shapes share the
		// field parsing below.
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			json = data;
		}
		id = json.optString("id");
		// A missing clockInTime falls back to the current time, so a parsed sign always has a
		// time.
		datetime = json.optLong("clockInTime", System.currentTimeMillis());
		featureName = json.optString("featurename");
		featureNameDetail = json.optString("featurenamedetail");
		latitude = json.optDouble("latitude", -1);
		longitude = json.optDouble("longitude", -1);
		status = json.optInt("status");
		attendSetId = json.optString("attendSetId");
		photoIds = json.optString("photoIds");
		remark = json.optString("remark");
		clockInType = json.optString("clockInType");
		extraRemark = json.optString("extraRemark");
		// mbShare and content stay null when their key is absent, unlike the other strings, which
		// become empty.
		if (json.has("mbShare")) {
			mbShare = json.optString("mbShare");
		}
		if (json.has("content")) {
			content = json.optString("content");
		}
	}

	public String getFeatureName() {
		return featureName;
	}

	public boolean isOffLine() {
		return isOffLine;
	}
}
