/*
 * Gathers five values through setters and sends them under the same lowercase keys to the
 * getPubToken endpoint with type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Asks the open server for a one-time token to open a public-account menu/link page as me.
 */
public class GetPubTokenRequest extends Request {
	private String deviceid;
	private String menuid;
	private String openid;
	private String opentoken;
	private String pubaccid;

	@Override
	public Pair[] getParams() {
		// The key order here matches the field order. Every key is sent even when its setter was
		// never called, in which case the value handed to Pair is null.
		return Pair.p("deviceid", deviceid).p("menuid", menuid).p("openid", openid)
				.p("opentoken", opentoken).p("pubaccid", pubaccid).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/pubacc/getPubToken");
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setOpentoken(String opentoken) {
		this.opentoken = opentoken;
	}

	public void setPubaccid(String pubaccid) {
		this.pubaccid = pubaccid;
	}

	/**
	 * Only pubaccid can be read back from a built request; the other four values are write-only.
	 */
	public String getPubaccid() {
		return pubaccid;
	}
}
