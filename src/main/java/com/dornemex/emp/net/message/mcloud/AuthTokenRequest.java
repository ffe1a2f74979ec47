/*
 * Token exchange request that sends the caller-set openToken, deviceId, appClientId and
 * deviceToken. It passes type 1 with action "authToken.action", while the other requests here use
 * type 2 or 3.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 认证通过后直接向企业的EMP服务器(BEAS)换取本次登录的令牌及当前用户信息
 */
public class AuthTokenRequest extends Request {

	private String openToken;
	private String deviceId;
	/**
	 * Unlike AuthRequest, the app client id here is set by the caller rather than read from the
	 * shell context.
	 */
	private String appClientId;
	private String deviceToken;

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "authToken.action");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("openToken", openToken).p("deviceId", deviceId).p("appClientId", appClientId)
				.p("deviceToken", deviceToken).get();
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
