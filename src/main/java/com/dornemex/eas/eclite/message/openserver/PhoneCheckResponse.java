/*
 * Reads the "registered" flag from the reply's "data" object. When "data" is missing, the field
 * keeps its default of false.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 账号是否已注册(有密码，可用密码登录)
 */
public class PhoneCheckResponse extends Response {

	public boolean registered;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.optJSONObject("data");
		if (data != null) {
			registered = getBoolean(data, "registered");
		}
	}
}
