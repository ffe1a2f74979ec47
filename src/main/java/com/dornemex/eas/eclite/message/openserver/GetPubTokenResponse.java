/*
 * Reads opentoken, nonce and timestamp as strings from the answer's data object and exposes them
 * through getters.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * data {opentoken, nonce, timestamp}: appended to the public-account page url.
 */
public class GetPubTokenResponse extends Response {
	private String opentoken;
	private String nonce;
	private String timestamp;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// data is mandatory here: getJSONObject throws when it is absent, so decoding fails
		// instead of leaving the three values null.
		JSONObject data = bodyJSON.getJSONObject("data");
		opentoken = getString(data, "opentoken");
		nonce = getString(data, "nonce");
		timestamp = getString(data, "timestamp");
	}

	public String getOpentoken() {
		return opentoken;
	}

	public String getNonce() {
		return nonce;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
