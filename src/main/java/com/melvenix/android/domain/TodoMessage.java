/*
 * Represents one to-do item with its actions, built either from a server JSON object or from the
 * JSON text stored in a WorkDataHelper row. The JSON constructor reads strings with optString,
 * parses the actions array while skipping non-object entries, and turns actDate and updateDate
 * into milliseconds through parseTime, which accepts numbers or datetime strings and yields 0
 * otherwise. fromCursor instead maps the stored text straight onto the fields with Gson, so the
 * stored text must use these private field names.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.dao.WorkDataHelper;
import com.melvenix.android.exception.WeiboException;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待办（工作）事项：来自任务、审批或其他应用的待办，附带用户可用来处理的
 * 按钮（操作）。以json形式保存在待办表中（WorkDataHelper）
 */
public class TodoMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 我创建的任务的任务状态：未完成 */
	public static final String TASK_STATUS_UNFINISHED = "30";
	/** 我创建的任务的任务状态：已完成 */
	public static final String TASK_STATUS_FINISHED = "50";

	private String todoId = "";
	private String title = "";
	private String contentHead = "";
	private String content = "";
	/** 任务，或待办来源的应用 */
	private String fromType = "";
	/** 来源对象的ID（任务即任务ID） */
	private String fromId = "";
	private User from_user;
	private List<Action> actions = new ArrayList<Action>();
	/** 处理待办所用操作的名称 */
	private String actName = "";
	/** 毫秒，0 = 未处理 */
	private long actTime;
	/** 毫秒 */
	private long updateTime;
	private String taskStatus = "";
	private int taskCommentCount;

	public TodoMessage() {
	}

	public TodoMessage(JSONObject json) throws WeiboException {
		todoId = json.optString("todoId");
		title = json.optString("title");
		contentHead = json.optString("contentHead");
		content = json.optString("content");
		fromType = json.optString("fromType");
		fromId = json.optString("fromId");
		// User(JSONObject) accepts null, so from_user is an empty User when fromUser is missing.
		from_user = new User(json.optJSONObject("fromUser"));
		JSONArray array = json.optJSONArray("actions");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					actions.add(new Action(item));
				}
			}
		}
		actName = json.optString("actName");
		actTime = parseTime(json, "actDate");
		updateTime = parseTime(json, "updateDate");
		taskStatus = json.optString("taskStatus");
		taskCommentCount = json.optInt("taskCommentCount");
	}

	/** 毫秒数或yyyy-MM-dd HH:mm:ss格式的时间 */
	private static long parseTime(JSONObject json, String key) {
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String && ((String) value).length() > 0) {
			// An unparsable string gives 0, which getActDate reads as not yet handled.
			Date date = DateUtil.string2DateTime((String) value, DateUtil.DEFAULT_DATETIME_FORMAT);
			return date == null ? 0 : date.getTime();
		}
		return 0;
	}

	/**
	 * @return 待办表某行对应的待办，该行无法读取时为null
	 */
	public static TodoMessage fromCursor(Cursor cursor) {
		// getColumnIndex returns -1 for an unknown column, which is reported as null.
		int index = cursor.getColumnIndex(WorkDataHelper.WorkDBInfo.JSON);
		if (index < 0) {
			return null;
		}
		// Gson reports malformed text with runtime exceptions, so catching them turns a bad row
		// into null instead of a crash.
		try {
			return new Gson().fromJson(cursor.getString(index), TodoMessage.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String getTodoId() {
		return todoId;
	}

	public String getTitle() {
		return title;
	}

	public String getContentHead() {
		return contentHead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFromType() {
		return fromType;
	}

	public String getFromId() {
		return fromId;
	}

	public User getFrom_user() {
		return from_user;
	}

	public List<Action> getActions() {
		return actions;
	}

	public String getActName() {
		return actName;
	}

	/** @return 待办的处理时间，未处理时为null */
	public Date getActDate() {
		// A time of 0 or less means not handled and gives null; any positive time gives a Date.
		return actTime > 0 ? new Date(actTime) : null;
	}

	public Date getUpdateDate() {
		// Unlike getActDate this never returns null: a missing time gives the epoch start (0 ms).
		return new Date(updateTime);
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public int getTaskCommentCount() {
		return taskCommentCount;
	}
}
