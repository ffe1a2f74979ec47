/*
 * Sends openId and phone, both public fields set directly, to the bindphonecode endpoint with type
 * 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 绑定手机：给要绑定的手机号发送短信验证码
 */
public class MobileBindGetVCodeRequest extends Request {

	public String openId;
	public String phone;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/bindphonecode");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("openId", openId).p("phone", phone).get();
	}
}
