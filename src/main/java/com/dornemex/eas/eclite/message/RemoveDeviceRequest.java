/*
 * Sends only the deviceToken given to setDeviceToken to removeDevice.action with type 1, the
 * counterpart of the device registration request.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 解除服务器上登记的推送 deviceToken
 */
public class RemoveDeviceRequest extends Request {

	private String deviceToken;

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "removeDevice.action");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("deviceToken", deviceToken).get();
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
