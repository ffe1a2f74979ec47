/*
 * decodeBody is empty, so only the base Response handling applies to this reply.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 切换语言的返回：只有成功/失败
 */
public class SwitchLanguageResponse extends Response {

	@Override
	protected void decodeBody(JSONObject data) throws Exception {
	}
}
