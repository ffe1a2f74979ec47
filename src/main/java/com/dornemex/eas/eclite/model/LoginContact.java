/*
 * Holds one contact entry of the signed-in user. toJson writes the five fields to an org.json
 * object. getMyContactsFromJson reads the whole list back from the JSON string cached in UserPrefs
 * with Gson and groups it by type.
 */
package com.dornemex.eas.eclite.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.data.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录用户自己名片上的联系方式（见 SettingFragment）
 */
public class LoginContact {

	/** E 邮箱，P 电话，O 其他 */
	public String type;
	/** 标签，如“微信” */
	public String name;
	public String value;
	/** 由企业统一管理（不可编辑）时才有值 */
	public String publicid;
	/** "R" 表示只读 */
	public String permission;

	/**
	 * A null field is left out of the result, since org.json's put removes a key whose value is
	 * null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("name", name);
		json.put("value", value);
		json.put("publicid", publicid);
		json.put("permission", permission);
		return json;
	}

	/**
	 * 取 UserPrefs 中缓存的联系方式（Gson JSON），按类型 "E"、"P"、"O" 分组；
	 * 没有缓存时返回 null
	 */
	public static Map<String, List<LoginContact>> getMyContactsFromJson() {
		String json = UserPrefs.getContactJson();
		// A null or whitespace-only cache returns null, as does a parse failure below. Callers
		// must tell null (nothing usable) apart from a map of empty groups.
		if (json == null || json.trim().length() == 0)
			return null;
		List<LoginContact> all;
		try {
			all = new Gson().fromJson(json, new TypeToken<List<LoginContact>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (all == null)
			return null;
		// Once parsing succeeds, all three keys are present, even if their lists are empty.
		Map<String, List<LoginContact>> map = new HashMap<String, List<LoginContact>>();
		map.put("E", new ArrayList<LoginContact>());
		map.put("P", new ArrayList<LoginContact>());
		map.put("O", new ArrayList<LoginContact>());
		for (LoginContact c : all) {
			// Drops null entries and entries whose type is not E, P or O, including a null type.
			// Example: types P, X, E give E 1, P 1, O 0, each group in cached order.
			if (c != null && map.containsKey(c.type))
				map.get(c.type).add(c);
		}
		return map;
	}
}
