/*
 * The logout reply's body is not decoded, and nothing is stored.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 注销的返回，只有成功与否
 */
public class LogoutResponse extends Response {

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
	}
}
