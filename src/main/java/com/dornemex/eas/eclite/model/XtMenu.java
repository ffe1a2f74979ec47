/*
 * Serializable menu entry built by parse, which copies id, name, url and appid with optString, so
 * missing keys become empty strings. id has no setter, so it keeps its parsed value.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 公众号/应用会话的菜单项：打开轻应用（appid）或网址
 */
public class XtMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	private String appid;

	public static XtMenu parse(JSONObject json) {
		XtMenu menu = new XtMenu();
		menu.id = json.optString("id");
		menu.name = json.optString("name");
		menu.url = json.optString("url");
		menu.appid = json.optString("appid");
		return menu;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
