/*
 * Holds the extra payload attached to a feed item, read from a JSON object in one pass. The
 * constructor copies type, title and refId, and builds a nested Properties only when a
 * "properties" object is present, so properties stays null otherwise.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 动态的附加内容（"msgExtra"）：表扬、公告、投票、任务、转发的连接器消息……（type），
 * 连接器消息的详情在properties中
 */
public class MsgExtra implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type;
	public String title;
	/** 所指对象的ID（如投票） */
	public String refId;
	public Properties properties;

	public MsgExtra(JSONObject json) {
		type = json.optString("type");
		title = json.optString("title");
		refId = json.optString("refId");
		// optJSONObject gives null when the key is missing or is not an object, so properties is
		// left null rather than empty, and callers must check it.
		JSONObject p = json.optJSONObject("properties");
		if (p != null)
			properties = new Properties(p);
	}

	public static class Properties implements Serializable {

		private static final long serialVersionUID = 1L;

		public String title;
		/** 转发消息的来源网站，如SINA */
		public String site;
		public String senderName;
		public String content;
		public String thumbnail;
		public String middle;
		public String original;
		public String forwardedSenderName;
		public String forwardedContent;
		public String forwardedThumbnail;
		public String forwardedMiddle;
		public String forwardedOriginal;

		/**
		 * Every field is read with optString, so a missing key becomes an empty string, never
		 * null.
		 */
		public Properties(JSONObject json) {
			title = json.optString("title");
			site = json.optString("site");
			senderName = json.optString("senderName");
			content = json.optString("content");
			thumbnail = json.optString("thumbnail");
			middle = json.optString("middle");
			original = json.optString("original");
			forwardedSenderName = json.optString("forwardedSenderName");
			forwardedContent = json.optString("forwardedContent");
			forwardedThumbnail = json.optString("forwardedThumbnail");
			forwardedMiddle = json.optString("forwardedMiddle");
			forwardedOriginal = json.optString("forwardedOriginal");
		}
	}
}
