/*
 * Reply to SettingDepartmentRequest. decodeBody ignores the body, so the outcome comes only from
 * the base Response.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 修改部门的返回：只有成功/失败
 */
public class SettingDepartmentResponse extends Response {

	@Override
	protected void decodeBody(JSONObject data) throws Exception {
	}
}
