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
 * A user of the Melvenix (weibo) side.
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
	/** 1 = user of a partner (outer) organisation */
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

	/** user object of the API; a null object gives an empty user */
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

	/** the logged-in user as known to the shell after an XT login */
	public User(ShellContextParamsModule shell) {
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
			for (int i = 0; i < list.length(); i++)
				users.add(new User(list.optJSONObject(i)));
		}
		return users;
	}

	/** a JSON array of users, or an object with the array in "users" */
	public static List<User> constructUser(String jsonString) throws WeiboException {
		try {
			String s = jsonString.trim();
			if (s.startsWith("["))
				return constructUser(new JSONArray(s));
			return constructUser(new JSONObject(s).optJSONArray("users"));
		} catch (JSONException e) {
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

	/** whether the user's profile is public in the network */
	public boolean getPublicUser() {
		return publicUser;
	}

	public void setPublicUser(boolean publicUser) {
		this.publicUser = publicUser;
	}

	/** whether the user is a real (verified) member of the team */
	public boolean getTeamUser() {
		return teamUser;
	}

	/** COMPANY, COMMUNITY or VIRTUAL */
	public String getDefaultNetworkType() {
		return defaultNetworkType;
	}

	public void setDefaultNetworkType(String defaultNetworkType) {
		this.defaultNetworkType = defaultNetworkType;
	}

	/** open id of the user on the XT side */
	public String getXtOpenId() {
		return xtOpenId;
	}

	@Override
	public String toString() {
		return "User{id=" + id + ", screenName=" + screenName + ", email=" + email + "}";
	}
}
