/*
 * Sends a phone number, an encoded SMS code and an action name to the open server's checkcode
 * endpoint with type 3. All three values are fixed at construction.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.emp.shell.ShellUtils;

/**
 * 校验短信验证码(按手机号加密传输)，通过时返回该手机号所在的企业
 */
public class CheckCodeRequest extends Request {

	private final String phone;
	private final String checkCode;
	private final String action;

	public CheckCodeRequest(String phone, String checkCode, String action) {
		super();
		this.phone = phone;
		// The raw code is not kept; only the value that ShellUtils.encodeLoginInfo derives from
		// the phone and the code is stored and sent.
		this.checkCode = ShellUtils.encodeLoginInfo(phone, checkCode);
		this.action = action;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/checkcode");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("phone", phone).p("checkCode", checkCode).p("action", action).get();
	}
}
