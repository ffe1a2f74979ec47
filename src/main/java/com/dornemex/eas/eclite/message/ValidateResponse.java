/*
 * Nothing is decoded from the body; this type only gives the validate answer its own name.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 用户验证结果：只有成功与否
 */
public class ValidateResponse extends Response {

	@Override
	protected void decodeBody(JSONObject data) throws Exception {
	}
}
