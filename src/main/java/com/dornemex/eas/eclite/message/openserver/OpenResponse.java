package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * Response of an open-server call whose answer carries nothing beyond success / error.
 */
public class OpenResponse extends Response {

	/**
	 * Nothing in the body is read, so any data is ignored.
	 */
	@Override
	protected void decodeBody(JSONObject data) throws Exception {
	}
}
