package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Extra content of a status ("msgExtra"): praise, bulletin, vote, task, forwarded connector
 * message... (type), with the connector message details in properties.
 */
public class MsgExtra implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type;
	public String title;
	/** id of the referred object (e.g. the vote) */
	public String refId;
	public Properties properties;

	public MsgExtra(JSONObject json) {
		type = json.optString("type");
		title = json.optString("title");
		refId = json.optString("refId");
		JSONObject p = json.optJSONObject("properties");
		if (p != null)
			properties = new Properties(p);
	}

	public static class Properties implements Serializable {

		private static final long serialVersionUID = 1L;

		public String title;
		/** source site of a forwarded message, e.g. SINA */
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
