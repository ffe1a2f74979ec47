/*
 * Holds the newest comment or mention of an inbox message, read from JSON. Missing text keys
 * become empty strings, and senderUser is built only when the object has a senderUser object;
 * otherwise it stays null.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息箱消息的最新动态（评论或提及）：谁在哪里写了什么。
 */
public class LatestFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String groupId;
	private String groupName;
	/** Comment（评论）或Metion（提及） */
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
