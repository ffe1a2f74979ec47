package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 待办消息上的按钮（如同意、忽略）：按钮标题及回传给服务器的操作id。
 */
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actId = "";
	private String title = "";

	public Action() {
	}

	/**
	 * optString gives an empty string for a missing key, so neither getter returns null.
	 */
	public Action(JSONObject json) {
		actId = json.optString("actId");
		title = json.optString("title");
	}

	public String getActId() {
		return actId;
	}

	public String getTitle() {
		return title;
	}
}
