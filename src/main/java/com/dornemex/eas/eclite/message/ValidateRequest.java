/*
 * Collects login credentials through setters and sends them to validate.action with type 1. The
 * caller fills either a user name and password or an SSO token and its type. getParams always
 * lists all five parameters, and any unset one is handed to Pair as null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 企业服务器验证用户的账号密码(或SSO令牌)，许可证检查(AuthResponse.ERROR_LICENCE)前先确认用户身份
 */
public class ValidateRequest extends Request {

	private String userName;
	private String password;
	private String appClientId;
	private String ssoToken;
	private String ssoTokenType;

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "validate.action");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("userName", userName).p("password", password).p("appClientId", appClientId)
				.p("ssoToken", ssoToken).p("ssoTokenType", ssoTokenType).get();
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAppClientId(String appClientId) {
		this.appClientId = appClientId;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public void setSsoTokenType(String ssoTokenType) {
		this.ssoTokenType = ssoTokenType;
	}
}
