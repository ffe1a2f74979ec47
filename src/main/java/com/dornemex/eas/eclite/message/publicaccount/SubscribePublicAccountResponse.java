/*
 * Reply to SubscribePublicAccountRequest. decodeBody reads nothing, leaving the base Response to
 * report the result.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 只有成功/失败
 */
public class SubscribePublicAccountResponse extends Response {

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
	}
}
