/*
 * Asks the smscheckcode action whether the uplink SMS check has finished. It sends the phone
 * together with the token that PhoneSMSCodeResponse returned for that same phone.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 查询上行短信验证是否完成(服务器是否已收到本机发出的验证码短信)
 */
public class PhoneSMSCheckCodeRequest extends Request {

	private final String phone;
	/**
	 * Token taken from PhoneSMSCodeResponse.token for the same phone.
	 */
	private final String token;

	public PhoneSMSCheckCodeRequest(String phone, String token) {
		super();
		this.phone = phone;
		this.token = token;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/smscheckcode");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("phone", phone).p("token", token).get();
	}
}
