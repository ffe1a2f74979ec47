/*
 * First step of the uplink SMS check: it posts the phone to the smscode action. The reply,
 * PhoneSMSCodeResponse, carries the code, the access numbers and the token.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 上行短信验证：取得要由本机发往运营商接入号的验证码，及之后查询验证结果用的令牌
 */
public class PhoneSMSCodeRequest extends Request {

	private final String phone;

	public PhoneSMSCodeRequest(String phone) {
		super();
		this.phone = phone;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/smscode");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("phone", phone).get();
	}
}
