package com.melvenix.android.domain;

import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import oauth.signpost.http.HttpParameters;

/**
 * A sign that could not be sent (no network or server failure), kept on the phone with everything
 * needed to send it again later through CommonBusinessPacket.importSign (or a photo sign packet).
 */
public class DataSignInfoOffLine implements Serializable {

	private static final long serialVersionUID = 1L;

	/** local id: the clock-in time in ms as text */
	public String id = "";
	public double latitude;
	public double longtitude;
	public double org_latitude;
	public double org_longitude;
	public String featureName = "";
	public String featurenamedetail = "";
	public String ssid = "";
	public String bssid = "";
	/** manual, auto or photo */
	public String clockInType = "";
	/** time of the sign (ms) */
	public long clockInTime;
	/** interface the sign was meant for: sign.json or update_sign.json */
	public String mInterfaceUrl = "";
	/** id of the server sign an update was meant for */
	public String updateSignId = "";
	public String remark = "";
	/** oids of the persons a photo sign is reported to */
	public String managerOId = "";
	/** photo sign: 1 = office staff, 2 = field staff */
	public int inCompany = 2;
	/** day the record was saved, yyyy-MM-dd */
	public String saveDate = "";
	/** pictures of a photo sign */
	public ArrayList<StatusAttachment> attachment = new ArrayList<StatusAttachment>();

	/**
	 * An offline record made of the parameters of a sign request that failed, stamped now.
	 */
	public static DataSignInfoOffLine saveDataSignInfoOffline(HttpClientKDBasePostPacket request) {
		DataSignInfoOffLine data = new DataSignInfoOffLine();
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
		String inCompany = params.getFirst("inCompany");
		if (inCompany != null) {
			try {
				data.inCompany = Integer.parseInt(inCompany);
			} catch (NumberFormatException e) {
				// keep the default
			}
		}
		data.updateSignId = emptyIfNull(params.getFirst("id"));
		data.mInterfaceUrl = emptyIfNull(request.mInterfaceUrl);
		data.clockInTime = System.currentTimeMillis();
		data.id = String.valueOf(data.clockInTime);
		data.saveDate = DateUtil.date2String(new Date(data.clockInTime), DateUtil.DEFAULT_DATE_FORMAT);
		return data;
	}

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
