/*
 * Reads xtId from the data object. When data is missing, the public field stays null and decoding
 * does not fail.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 讯通人员id（xtId）
 */
public class GetXTPersonIdResponse extends Response {

	public String xtId;

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			xtId = getString(data, "xtId");
		}
	}
}
