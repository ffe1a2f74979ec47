/*
 * Describes a team the user can join or is invited to, parsed from JSON. getGroupInfoList turns
 * the text of a JSON array into a list of these.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户被邀请、已申请或可加入的团队（网络）
 */
public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String logoUrl;
	/** 团队是否接受该用户 */
	private boolean canJoin;
	/** 用户是否已在团队中 */
	private boolean allowInto;

	/**
	 * Missing flags read as false, so an incomplete entry reports neither that it can be joined
	 * nor that the user is already in.
	 */
	public GroupInfo(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		logoUrl = json.optString("logoUrl");
		canJoin = json.optBoolean("canJoin");
		allowInto = json.optBoolean("allowInto");
	}

	/** @param data 团队的JSON数组 */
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
