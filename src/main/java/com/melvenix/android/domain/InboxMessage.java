/*
 * Holds one inbox entry, built from the server JSON in the constructor or from a stored database
 * row by fromCursor. fromCursor reads the row's JSON column with Gson into the same fields. Gson
 * matches that stored JSON to these private field names, so renaming a field changes what
 * fromCursor reads back.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.dao.InboxDataHelper;
import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 微博收件箱的一条消息：围绕一条动态（refId）的评论/提及，含其中最新一条、
 * 未读数量及所指动态的文本（content）
 */
public class InboxMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String refId;
	private String refUserName;
	private String content;
	private int unReadCount;
	private boolean unRead;
	/** 毫秒 */
	private long updateTime;
	private LatestFeed latestFeed;

	public InboxMessage(JSONObject json) throws WeiboException {
		id = json.optString("id");
		refId = json.optString("refId");
		refUserName = json.optString("refUserName");
		content = json.optString("content");
		unReadCount = json.optInt("unReadCount");
		unRead = json.optBoolean("unRead");
		// updateTime stays in milliseconds; getUpdateTime wraps it in a new Date each call, and a
		// missing value gives the epoch.
		updateTime = json.optLong("updateTime");
		JSONObject feed = json.optJSONObject("latestFeed");
		if (feed != null) {
			latestFeed = new LatestFeed(feed);
		}
	}

	/** InboxDataHelper游标当前行的消息 */
	public static InboxMessage fromCursor(Cursor cursor) {
		// Returns null for a null cursor or one not positioned on a row, and otherwise decodes the
		// current row only.
		if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
			return null;
		}
		return new Gson().fromJson(cursor.getString(cursor.getColumnIndex(InboxDataHelper.InboxDBInfo.JSON)),
				InboxMessage.class);
	}

	public String getId() {
		return id;
	}

	/** 消息所指动态的ID */
	public String getRefId() {
		return refId;
	}

	public String getRefUserName() {
		return refUserName;
	}

	/** 消息所指动态的文本 */
	public String getContent() {
		return content;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	public Date getUpdateTime() {
		return new Date(updateTime);
	}

	public LatestFeed getLatestFeed() {
		return latestFeed;
	}
}
