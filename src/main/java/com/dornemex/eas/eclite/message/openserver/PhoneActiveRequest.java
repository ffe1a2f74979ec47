/*
 * Sends the phone number and the binding token, both given through setters, to the phoneactive
 * endpoint with type 3. Nothing is encoded or checked before sending.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 绑定手机号：token为获取验证码时开放平台发给本次绑定的令牌
 */
public class PhoneActiveRequest extends Request {

	private String phone;
	private String token;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/phoneactive");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("phone", phone).p("token", token).get();
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
