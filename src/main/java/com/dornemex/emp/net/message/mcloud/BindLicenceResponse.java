/*
 * decodeBody is empty, so only the base Response handling applies to this reply.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 绑定许可证的结果：只有成功与否
 */
public class BindLicenceResponse extends Response {

	@Override
	protected void decodeBody(JSONObject data) throws Exception {
	}
}
