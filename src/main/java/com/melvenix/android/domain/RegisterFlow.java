/*
 * Reads success and the raw data member from a response; a null JSON leaves success false and data
 * null.
 */
package com.melvenix.android.domain;

import org.json.JSONObject;

/**
 * 团队/注册接口的返回：{success, data}，其中data以JSON文本保存。
 */
public class RegisterFlow {

	public boolean success;
	/** data成员的JSON文本（通常为团队数组），没有时为null */
	public String data;

	public RegisterFlow(JSONObject json) {
		if (json == null) {
			return;
		}
		success = json.optBoolean("success");
		Object value = json.opt("data");
		// JSON null is mapped to Java null, while an array or object keeps its JSON text through
		// toString.
		data = value == null || value == JSONObject.NULL ? null : value.toString();
	}
}
