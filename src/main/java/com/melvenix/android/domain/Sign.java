package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One mobile check-in (sign) record of the current user. Parsed from the answer of
 * /attendance/sign.json, update_sign.json and the items of /attendance/list.json; a record saved
 * on the phone while the network failed has isOffLine set and the id of its DataSignInfoOffLine.
 */
public class Sign implements Serializable {

	private static final long serialVersionUID = 1L;

	/** status: the sign is outside every check point of the company */
	public static final int STATUS_OUTSIDE = 0;
	/** status: signed at a check point */
	public static final int STATUS_OK = 1;
	/** status: the company has set no check point */
	public static final int STATUS_NO_CHECKPOINT = 2;
	/** status: the Wi-Fi is not linked to a check point (sign by location instead) */
	public static final int STATUS_WIFI_NOT_LINKED = 3;

	public String id = "";
	/** time of the sign (ms) */
	public long datetime;
	public String featureName = "";
	public String featureNameDetail = "";
	public double latitude = -1;
	public double longitude = -1;
	public int status;
	/** id of the attendance setting (check point) the sign matched */
	public String attendSetId = "";
	/** comma separated ids of the photos of a photo sign */
	public String photoIds = "";
	public String remark = "";
	public String clockInType = "";
	/** remark from the server to show after signing (may be shared) */
	public String extraRemark = "";
	/** text shared to the timeline with the sign */
	public String mbShare;
	public String content;
	/** "OutSide" when an admin signed outside a check point */
	public String isOutSide;
	/** saved locally, not yet sent */
	public boolean isOffLine;
	/** local pictures of a photo sign not yet known to the server */
	public ArrayList<StatusAttachment> statusAttachments;

	public Sign() {
	}

	/**
	 * @param json a sign object, or the server answer {success, error, data: sign}
	 */
	public Sign(JSONObject json) throws WeiboException {
		if (json == null) {
			throw new WeiboException("no sign in the answer");
		}
		if (json.has("success") && !json.optBoolean("success")) {
			throw new WeiboException(json.optString("error", "sign failed"), json.optInt("errorCode"));
		}
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			json = data;
		}
		id = json.optString("id");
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
