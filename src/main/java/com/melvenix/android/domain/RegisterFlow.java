package com.melvenix.android.domain;

import org.json.JSONObject;

/**
 * Envelope of the team/registration calls: {success, data} where data is kept as JSON text.
 */
public class RegisterFlow {

	public boolean success;
	/** the data member as JSON text (usually an array of teams), null when absent */
	public String data;

	public RegisterFlow(JSONObject json) {
		if (json == null) {
			return;
		}
		success = json.optBoolean("success");
		Object value = json.opt("data");
		data = value == null || value == JSONObject.NULL ? null : value.toString();
	}
}
