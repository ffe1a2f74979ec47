package com.dornemex.xuntong.lightapp.runtime;

import com.dornemex.eas.eclite.ui.portal.CloudAppFragment;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * A call from a light app page through the JS bridge. The page loads a URL of the form
 * <code>xuntong:&lt;method&gt;:&lt;callbackId&gt;:&lt;URL-encoded JSON params&gt;</code>
 * (params may be empty); the answer goes back with XuntongJSBridge.handleMessageFromXT(callbackId, data).
 */
public class LightAppNativeRequest {

	private String method;
	private String callbackId;
	private JSONObject params = new JSONObject();
	private LightAppActivity context;
	private CloudAppFragment cloudAppFragment;

	public void parse(String reqString) throws Exception {
		String s = reqString;
		if (s.startsWith(LightAppWebViewClient.SCHEMA))
			s = s.substring(LightAppWebViewClient.SCHEMA.length());
		String[] parts = s.split(":", 3);
		method = parts[0];
		callbackId = parts.length > 1 ? parts[1] : "";
		String json = parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8") : "";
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
