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
 * A todo (work) item: something to do that comes from a task, an approval or another app, with the
 * buttons (actions) the user can answer it with. Kept as json in the todo table (WorkDataHelper).
 */
public class TodoMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** task status of a task I created: not finished */
	public static final String TASK_STATUS_UNFINISHED = "30";
	/** task status of a task I created: finished */
	public static final String TASK_STATUS_FINISHED = "50";

	private String todoId = "";
	private String title = "";
	private String contentHead = "";
	private String content = "";
	/** task, or the app the todo comes from */
	private String fromType = "";
	/** id of the source object (the task id for a task) */
	private String fromId = "";
	private User from_user;
	private List<Action> actions = new ArrayList<Action>();
	/** name of the action the todo was answered with */
	private String actName = "";
	/** ms, 0 = not answered */
	private long actTime;
	/** ms */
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

	/** a time given in ms or as yyyy-MM-dd HH:mm:ss */
	private static long parseTime(JSONObject json, String key) {
		Object value = json.opt(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String && ((String) value).length() > 0) {
			Date date = DateUtil.string2DateTime((String) value, DateUtil.DEFAULT_DATETIME_FORMAT);
			return date == null ? 0 : date.getTime();
		}
		return 0;
	}

	/**
	 * @return the todo of a row of the todo table, null if the row cannot be read
	 */
	public static TodoMessage fromCursor(Cursor cursor) {
		int index = cursor.getColumnIndex(WorkDataHelper.WorkDBInfo.JSON);
		if (index < 0) {
			return null;
		}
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

	/** @return when the todo was answered, null if it was not */
	public Date getActDate() {
		return actTime > 0 ? new Date(actTime) : null;
	}

	public Date getUpdateDate() {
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
