package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A team (network) the user is invited to, has applied to or can join.
 */
public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String logoUrl;
	/** whether the team accepts the user */
	private boolean canJoin;
	/** whether the user is already in the team */
	private boolean allowInto;

	public GroupInfo(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		logoUrl = json.optString("logoUrl");
		canJoin = json.optBoolean("canJoin");
		allowInto = json.optBoolean("allowInto");
	}

	/** @param data JSON array of teams */
	public static ArrayList<GroupInfo> getGroupInfoList(String data) throws WeiboException {
		ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null)
					list.add(new GroupInfo(json));
			}
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + data, e);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public boolean checkIfCanJoin() {
		return canJoin;
	}

	public boolean isAllowInto() {
		return allowInto;
	}
}
