/*
 * Holds the outcome of one bridge call and turns it into a JSON string. fail sets the failure flag
 * and the message together, while each setter changes a single field.
 */
package com.dornemex.xuntong.lightapp.runtime;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻应用 JS 桥调用的返回，以
 * <code>{"success":bool,"error":"...","data":{...}}</code> 的形式发给页面。未明确失败时即为成功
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
			// A null error or null data becomes "" or an empty object, so the page always receives
			// all three keys.
			json.put("error", error == null ? "" : error);
			json.put("data", data == null ? new JSONObject() : data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
