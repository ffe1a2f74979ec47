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
 * A contact entry of the logged-in user's own card (see SettingFragment).
 */
public class LoginContact {

	/** E = e-mail, P = phone, O = other */
	public String type;
	/** label, e.g. "WeChat" */
	public String name;
	public String value;
	/** set when the entry is managed by the company (not editable) */
	public String publicid;
	/** "R" = read only */
	public String permission;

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
	 * The contacts cached in UserPrefs (as Gson JSON), grouped by type "E", "P" and "O";
	 * null when nothing is cached.
	 */
	public static Map<String, List<LoginContact>> getMyContactsFromJson() {
		String json = UserPrefs.getContactJson();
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
		Map<String, List<LoginContact>> map = new HashMap<String, List<LoginContact>>();
		map.put("E", new ArrayList<LoginContact>());
		map.put("P", new ArrayList<LoginContact>());
		map.put("O", new ArrayList<LoginContact>());
		for (LoginContact c : all) {
			if (c != null && map.containsKey(c.type))
				map.get(c.type).add(c);
		}
		return map;
	}
}
