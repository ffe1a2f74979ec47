/*
 * Sends only the phone number given to setPhone to the reacquireCode endpoint with type 3. Without
 * setPhone, the value handed to Pair is null.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 重新获取短信验证码（忘记手势密码时，用手机号验证后重新登录）
 */
public class OpenReacquireCodeRequest extends Request {

	private String phone;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/reacquireCode");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("phone", phone).get();
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
