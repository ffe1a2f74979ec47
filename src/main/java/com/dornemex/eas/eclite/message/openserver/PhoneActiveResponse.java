/*
 * decodeBody reads nothing, so no fields are kept from the answer.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 绑定手机号的结果：只有成功与否
 */
public class PhoneActiveResponse extends Response {

	@Override
	protected void decodeBody(JSONObject data) throws Exception {
	}
}
