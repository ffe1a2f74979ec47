/*
 * decodeBody reads nothing, so only the base Response handling applies to this reply.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 设备许可证申请的结果：只有成功与否
 */
public class DeviceLicenceApplyResponse extends Response {

	@Override
	protected void decodeBody(JSONObject data) throws Exception {
	}
}
