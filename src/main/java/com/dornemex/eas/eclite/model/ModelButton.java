package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A button of an app message (news model 4).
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
