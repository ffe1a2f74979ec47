package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The latest feed (comment or mention) of an inbox message: who wrote what, where.
 */
public class LatestFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String groupId;
	private String groupName;
	/** Comment or Metion */
	private String type;
	private User senderUser;

	public LatestFeed(JSONObject json) throws WeiboException {
		content = json.optString("content");
		groupId = json.optString("groupId");
		groupName = json.optString("groupName");
		type = json.optString("type");
		JSONObject sender = json.optJSONObject("senderUser");
		if (sender != null) {
			senderUser = new User(sender);
		}
	}

	public String getContent() {
		return content;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getType() {
		return type;
	}

	public User getSenderUser() {
		return senderUser;
	}
}
