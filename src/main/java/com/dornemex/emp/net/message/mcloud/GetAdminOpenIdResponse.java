/*
 * Stores data.adminOpenIds as one unsplit string; getJSONObject throws if the reply has no data
 * object.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * data{adminOpenIds}：管理员 openId，多个以逗号分隔
 */
public class GetAdminOpenIdResponse extends Response {
	public String adminOpenIds;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		adminOpenIds = getString(bodyJSON.getJSONObject("data"), "adminOpenIds");
	}
}
