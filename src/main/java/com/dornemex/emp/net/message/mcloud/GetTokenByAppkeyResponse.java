/*
 * Copies token and secret from the reply's data object; both stay null if data is absent.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 换得的应用令牌
 */
public class GetTokenByAppkeyResponse extends Response {

	public String token;
	public String secret;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.optJSONObject("data");
		if (data != null) {
			token = getString(data, "token");
			secret = getString(data, "secret");
		}
	}
}
