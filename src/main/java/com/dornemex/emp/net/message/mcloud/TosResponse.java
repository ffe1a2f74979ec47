/*
 * Reads data.content into the public content field, which stays null when the reply has no data
 * object.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 服务条款的内容(同意条款时无内容)
 */
public class TosResponse extends Response {

	public String content;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.optJSONObject("data");
		if (data != null) {
			content = getString(data, "content");
		}
	}
}
