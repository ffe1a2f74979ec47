/*
 * Reads push_type from the answer's data object. If data is missing, getPush_type stays null, so
 * callers must handle having no assigned push method.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 服务器为本机型分配的推送方式："baidu" 或 "xiaomi"
 */
public class PushTypeResponse extends Response {

	private String push_type;

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			push_type = getString(data, "push_type");
		}
	}

	public String getPush_type() {
		return push_type;
	}
}
