/*
 * Turns a bridge URL into a method name, a callback id and a params object, and carries the
 * activity and fragment that the handler code reads alongside them. Call parse before the getters:
 * until it runs, method and callbackId are null and params is an empty object.
 */
package com.dornemex.xuntong.lightapp.runtime;

import com.dornemex.eas.eclite.ui.portal.CloudAppFragment;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 轻应用页面通过JS桥发起的调用。页面加载如下形式的URL：
 * <code>xuntong:&lt;method&gt;:&lt;callbackId&gt;:&lt;URL-encoded JSON params&gt;</code>
 * （params可为空）；结果通过XuntongJSBridge.handleMessageFromXT(callbackId, data)回传。
 */
public class LightAppNativeRequest {

	private String method;
	private String callbackId;
	private JSONObject params = new JSONObject();
	private LightAppActivity context;
	private CloudAppFragment cloudAppFragment;

	public void parse(String reqString) throws Exception {
		String s = reqString;
		// The prefix is removed only when present, so a string without it is parsed from its first
		// character.
		if (s.startsWith(LightAppWebViewClient.SCHEMA))
			s = s.substring(LightAppWebViewClient.SCHEMA.length());
		// With a limit of 3, any further colons stay in the params part, e.g. "m:5:a:b" gives
		// ["m", "5", "a:b"].
		String[] parts = s.split(":", 3);
		method = parts[0];
		callbackId = parts.length > 1 ? parts[1] : "";
		// A malformed percent escape makes decode throw, and parse passes that exception to its
		// caller.
		String json = parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8") : "";
		// Missing or blank params give an empty object. Malformed JSON throws a JSONException out
		// of parse.
		params = json.trim().length() == 0 ? new JSONObject() : new JSONObject(json);
	}

	public String getMethod() {
		return method;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public JSONObject getParams() {
		return params;
	}

	public LightAppActivity getContext() {
		return context;
	}

	public void setContext(LightAppActivity context) {
		this.context = context;
	}

	public CloudAppFragment getCloudAppFragment() {
		return cloudAppFragment;
	}

	public void setCloudAppFragment(CloudAppFragment cloudAppFragment) {
		this.cloudAppFragment = cloudAppFragment;
	}
}
