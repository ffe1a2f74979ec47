/*
 * Sends the device's push registration: the four values given through the setters, plus a fixed
 * deviceType, go to registerDevice.action with type 1.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 向服务器登记本设备的推送 deviceToken
 */
public class RegisterDeviceRequest extends Request {

	private String openToken;
	private String deviceId;
	private String appClientId;
	private String deviceToken;

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "registerDevice.action");
	}

	@Override
	public Pair[] getParams() {
		// deviceType is hard-coded to android, so this request registers an Android device
		// whatever the other values are.
		return Pair.p("openToken", openToken).p("deviceId", deviceId).p("appClientId", appClientId)
				.p("deviceToken", deviceToken).p("deviceType", "android").get();
	}

	public void setOpenToken(String openToken) {
		this.openToken = openToken;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setAppClientId(String appClientId) {
		this.appClientId = appClientId;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
