/*
 * Sends the phone, the SMS check code and the new password to the setpassword action. The
 * constructor passes the code and the password through ShellUtils.encodeLoginInfo, keyed by the
 * phone. The fields therefore hold the encoded forms, while the phone goes out as given.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.emp.shell.ShellUtils;

/**
 * 用短信验证码设置(注册)或重置账号密码；验证码和密码都按手机号加密传输
 */
public class SetPasswordRequest extends Request {

	private final String phone;
	private final String checkCode;
	private final String password;

	public SetPasswordRequest(String phone, String checkCode, String password) {
		super();
		this.phone = phone;
		// Encoding happens once, here; getParams reuses the stored results on every call.
		this.checkCode = ShellUtils.encodeLoginInfo(phone, checkCode);
		this.password = ShellUtils.encodeLoginInfo(phone, password);
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/setpassword");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("phone", phone).p("checkCode", checkCode).p("password", password).get();
	}
}
