package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A button of a todo message (e.g. agree, ignore): its title and the action id sent back to the server.
 */
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actId = "";
	private String title = "";

	public Action() {
	}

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
