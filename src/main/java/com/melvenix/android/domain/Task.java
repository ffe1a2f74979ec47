/*
 * Parses a task and its executors from a task object or a {success, error, data} wrapper. The
 * constructor fails on a null answer or success=false, unwraps data, reads the fields, and derives
 * the leader: the first executor flagged as director, replaced by an explicit leader object when
 * one is given. Dates accept either epoch milliseconds or date strings through parseDate.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务：内容、创建人、负责人、执行人（各自完成）、截止时间。其讨论
 * 即动态statusId的评论列表
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 任务分配到的人 */
	public static class Executor implements Serializable {

		private static final long serialVersionUID = 1L;

		public User user;
		/** 任务负责人 */
		public boolean isDirector;
		public boolean isFinish;

		public Executor() {
		}

		/**
		 * User(JSONObject) accepts null, so an executor without a user gets an empty User.
		 */
		public Executor(JSONObject json) throws WeiboException {
			user = new User(json.optJSONObject("user"));
			isDirector = json.optBoolean("isDirector");
			isFinish = json.optBoolean("isFinish");
		}
	}

	public String id = "";
	public String content = "";
	public Date createDate;
	public User createUser;
	public User leader;
	public List<Executor> executors = new ArrayList<Executor>();
	public Date needFinishDate;
	/** 承载任务讨论（及附件）的动态ID */
	public String statusId = "";
	/** 生成任务的动态或消息的文本及作者 */
	public String origContent = "";
	public String origUserName = "";

	/**
	 * @param json 任务对象，或服务器返回{success, error, data: task}
	 */
	public Task(JSONObject json) throws WeiboException {
		if (json == null) {
			throw new WeiboException("no task in the answer");
		}
		if (json.has("success") && !json.optBoolean("success")) {
			throw new WeiboException(json.optString("error", "task failed"), json.optInt("errorCode"));
		}
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			json = data;
		}
		id = json.optString("id");
		content = json.optString("content");
		createDate = parseDate(json.opt("createDate"));
		// A missing or unparsable createDate is replaced with the current time, so createDate is
		// never null; needFinishDate gets no such fallback.
		if (createDate == null) {
			createDate = new Date();
		}
		// createUser stays null when the key is absent, while a present value that is not an
		// object yields an empty User.
		createUser = json.has("createUser") ? new User(json.optJSONObject("createUser")) : null;
		JSONArray array = json.optJSONArray("executors");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					Executor executor = new Executor(item);
					executors.add(executor);
					// Only the first director becomes leader; later directors are still added to
					// executors.
					if (executor.isDirector && leader == null) {
						leader = executor.user;
					}
				}
			}
		}
		// An explicit leader key wins over the director found above, even when its value is not an
		// object (then the leader is an empty User).
		if (json.has("leader")) {
			leader = new User(json.optJSONObject("leader"));
		}
		needFinishDate = parseDate(json.opt("needFinishDate"));
		statusId = json.optString("statusId");
		origContent = json.optString("origContent");
		origUserName = json.optString("origUserName");
	}

	/** 毫秒数或yyyy-MM-dd[ HH:mm:ss]格式的日期 */
	private static Date parseDate(Object value) {
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		if (value instanceof String && ((String) value).length() > 0) {
			String text = (String) value;
			// Strings longer than 10 characters are parsed with the datetime format and shorter
			// ones with the date format, so a 10-character date-only string and a 19-character
			// date and time both work.
			return DateUtil.string2Date(text, text.length() > 10 ? DateUtil.DEFAULT_DATETIME_FORMAT
					: DateUtil.DEFAULT_DATE_FORMAT);
		}
		return null;
	}
}
