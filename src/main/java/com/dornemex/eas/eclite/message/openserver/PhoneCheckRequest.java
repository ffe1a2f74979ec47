/*
 * Builds the request that sends one phone or email value, as the "phone" parameter, to the
 * phonecheck action. PhoneCheckResponse reads the reply.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 登录第一步：查询账号(手机号或邮箱)是否已注册并设置了密码
 */
public class PhoneCheckRequest extends Request {

	private final String phone;

	public PhoneCheckRequest(String phone) {
		super();
		this.phone = phone;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/phonecheck");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("phone", phone).get();
	}
}
