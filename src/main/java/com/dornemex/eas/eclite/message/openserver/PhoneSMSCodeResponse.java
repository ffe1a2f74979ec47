/*
 * Copies the token, the code and the three access numbers out of the reply's "data" object. If
 * "data" is absent, every field stays null, so a null token means there is nothing to poll with
 * PhoneSMSCheckCodeRequest.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 上行短信验证的内容：验证码code要发往移动(cm)、联通(cu)、电信(ct)的接入号，token用于查询验证结果
 */
public class PhoneSMSCodeResponse extends Response {

	public String token;
	public String code;
	public String cmAccessNumber;
	public String cuAccessNumber;
	public String ctAccessNumber;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.optJSONObject("data");
		if (data != null) {
			token = getString(data, "token");
			code = getString(data, "code");
			cmAccessNumber = getString(data, "cmAccessNumber");
			cuAccessNumber = getString(data, "cuAccessNumber");
			ctAccessNumber = getString(data, "ctAccessNumber");
		}
	}
}
