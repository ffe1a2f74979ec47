/*
 * Holds a user's profile and counters, built from an API JSON object, from the shell's login
 * parameters, or left empty. JSON-built users read every field with opt getters, so missing keys
 * give empty strings, zeros or false, and a null object keeps all defaults. The two constructUser
 * overloads turn an array, or JSON text holding an array or an object with a users array, into a
 * list of users.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Melvenix（微博）端的用户
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id = "";
	public String screenName = "";
	public String profileImageUrl = "";
	public String email = "";
	public String department = "";
	public String job_title = "";
	public String companyName = "";
	public String userDomain = "";
	/** 1 = 合作伙伴（外部）组织的用户 */
	public int partnerType;
	public int followersCount;
	public int friendsCount;
	public int statusesCount;
	public int favouritesCount;
	public int topicCount;
	private boolean publicUser;
	private boolean teamUser;
	private String defaultNetworkType = "";
	private String xtOpenId = "";

	public User() {
	}

	/** API的用户对象；对象为null时得到空用户 */
	public User(JSONObject json) throws WeiboException {
		if (json == null)
			return;
		id = json.optString("id");
		screenName = json.optString("screen_name");
		profileImageUrl = json.optString("profile_image_url");
		email = json.optString("email");
		department = json.optString("department");
		job_title = json.optString("job_title");
		companyName = json.optString("companyName");
		userDomain = json.optString("domain");
		partnerType = json.optInt("partnerType");
		followersCount = json.optInt("followers_count");
		friendsCount = json.optInt("friends_count");
		statusesCount = json.optInt("statuses_count");
		favouritesCount = json.optInt("favourites_count");
		topicCount = json.optInt("topic_count");
		publicUser = json.optBoolean("publicUser");
		teamUser = json.optBoolean("teamUser");
		defaultNetworkType = json.optString("defaultNetworkType");
		xtOpenId = json.optString("xtOpenId");
	}

	/** XT登录后外壳所知的当前登录用户 */
	public User(ShellContextParamsModule shell) {
		// The id comes from the Me singleton rather than the shell, while name, photo, email,
		// company, partner type and open id come from the shell; department, counters and flags
		// keep their defaults.
		id = Me.get().getUserId();
		screenName = shell.getOpen_name();
		profileImageUrl = shell.getOpen_photoUrl();
		email = shell.getCurUserName();
		companyName = shell.getOpen_companyName();
		partnerType = shell.getPartnerType();
		xtOpenId = shell.getOpenId();
	}

	public static List<User> constructUser(JSONArray list) throws WeiboException {
		List<User> users = new ArrayList<User>();
		if (list != null) {
			// A slot that is not an object becomes an empty User, keeping the list size equal to
			// the array length; a null array gives an empty list.
			for (int i = 0; i < list.length(); i++)
				users.add(new User(list.optJSONObject(i)));
		}
		return users;
	}

	/** 用户的JSON数组，或数组在"users"中的对象 */
	public static List<User> constructUser(String jsonString) throws WeiboException {
		try {
			// Leading whitespace is trimmed so "  [...]" is still read as an array; anything else
			// is parsed as an object, and an object without users gives an empty list.
			String s = jsonString.trim();
			if (s.startsWith("["))
				return constructUser(new JSONArray(s));
			return constructUser(new JSONObject(s).optJSONArray("users"));
		} catch (JSONException e) {
			// JSON syntax errors are rethrown as WeiboException with the original text appended to
			// the message and the cause kept.
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
	}

	public String getId() {
		return id;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getDepartment() {
		return department;
	}

	public String getJob_title() {
		return job_title;
	}

	public String getUserDomain() {
		return userDomain;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getStatusesCount() {
		return statusesCount;
	}

	public int getFavouritesCount() {
		return favouritesCount;
	}

	public int getTopicCount() {
		return topicCount;
	}

	/** 用户资料在网络中是否公开 */
	public boolean getPublicUser() {
		return publicUser;
	}

	public void setPublicUser(boolean publicUser) {
		this.publicUser = publicUser;
	}

	/** 用户是否为团队的真实（已认证）成员 */
	public boolean getTeamUser() {
		return teamUser;
	}

	/** COMPANY、COMMUNITY或VIRTUAL */
	public String getDefaultNetworkType() {
		return defaultNetworkType;
	}

	public void setDefaultNetworkType(String defaultNetworkType) {
		this.defaultNetworkType = defaultNetworkType;
	}

	/** 用户在XT端的open id */
	public String getXtOpenId() {
		return xtOpenId;
	}

	@Override
	public String toString() {
		// Only id, screen name and email are printed.
		return "User{id=" + id + ", screenName=" + screenName + ", email=" + email + "}";
	}
}
