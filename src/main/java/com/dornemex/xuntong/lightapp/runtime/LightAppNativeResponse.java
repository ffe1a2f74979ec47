package com.dornemex.xuntong.lightapp.runtime;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a light app JS bridge call, sent to the page as
 * <code>{"success":bool,"error":"...","data":{...}}</code>. A call succeeds unless it says otherwise.
 */
public class LightAppNativeResponse {

	private boolean success = true;
	private String error = "";
	private JSONObject data = new JSONObject();

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public void fail(String error) {
		this.success = false;
		this.error = error;
	}

	public String encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("success", success);
			json.put("error", error == null ? "" : error);
			json.put("data", data == null ? new JSONObject() : data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
