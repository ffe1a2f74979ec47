/*
 * Sends token, openId, phone and an already encoded checkCode to the bindphone endpoint with type
 * 3. The fields are public, and no encoding happens in this class.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 校验短信验证码，通过后把账号绑定（或更换）到该手机号
 */
public class MobileReplacePhoneRequest extends Request {

	public String token;
	public String openId;
	public String phone;
	/** 加密后的验证码（ShellUtils.encodeLoginInfo(phone, code)） */
	public String checkCode;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/bindphone");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("token", token).p("openId", openId).p("phone", phone).p("checkCode", checkCode).get();
	}
}
