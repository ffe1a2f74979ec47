/*
 * Sets isAdmin from data.isAdmin; it stays false when data or the key is missing.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 管理员属性查询的返回
 */
public class GetAdminValueResponse extends Response {

	public boolean isAdmin;

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			isAdmin = data.optBoolean("isAdmin");
		}
	}
}
