/*
 * Serializable button holding a title, url and appid. parse copies each key with optString, so a
 * missing key becomes an empty string rather than null.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 应用消息中的按钮（news model 4）
 */
public class ModelButton implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String url;
	public String appid;

	public static ModelButton parse(JSONObject json) {
		ModelButton btn = new ModelButton();
		btn.title = json.optString("title");
		btn.url = json.optString("url");
		btn.appid = json.optString("appid");
		return btn;
	}
}
