/*
 * Parses the attendance groups answer. The group list comes from the "groups" array, or from
 * "data" when "groups" is absent, and entries that are not objects are skipped. errorMessage stays
 * null unless "success" is present and false, and even then the groups are still parsed.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /attendance/groups.json返回的签到设置：可以查看我签到的小组，
 * 或服务器返回的错误（{success: false, error}）。
 */
public class Attendance {

	private final List<Group> groups = new ArrayList<Group>();
	private String errorMessage;

	/**
	 * A null object throws WeiboException; any other object yields an Attendance, possibly with an
	 * empty group list.
	 */
	public Attendance(JSONObject json) throws WeiboException {
		if (json == null) {
			throw new WeiboException("no attendance groups in the answer");
		}
		if (json.has("success") && !json.optBoolean("success")) {
			errorMessage = json.optString("error");
		}
		JSONArray array = json.optJSONArray("groups");
		if (array == null) {
			array = json.optJSONArray("data");
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject group = array.optJSONObject(i);
				if (group != null) {
					groups.add(new Group(group));
				}
			}
		}
	}

	public List<Group> getGroups() {
		return groups;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
