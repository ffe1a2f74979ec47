/*
 * Reply to SavePersonInfoRequest. decodeBody reads nothing, so only the base Response state
 * reports the outcome.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 修改自己资料的返回：只有成功/失败
 */
public class SavePersonInfoResponse extends Response {

	@Override
	protected void decodeBody(JSONObject data) throws Exception {
	}
}
