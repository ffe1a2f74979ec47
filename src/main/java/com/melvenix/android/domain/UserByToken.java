package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The inviter and the company of an invitation link (answer of /invite/c/getUserByToken).
 */
public class UserByToken implements Serializable {

	private static final long serialVersionUID = 1L;

	/** inviter's name */
	public String username;
	/** inviter's avatar url */
	public String photoPath;
	/** name of the company the user is invited to */
	public String companyName;

	/**
	 * @param json {success, error, data:{username, photoPath, companyName}}
	 */
	public UserByToken(JSONObject json) throws WeiboException {
		if (json == null || !json.optBoolean("success")) {
			throw new WeiboException(json == null ? "no invitation" : json.optString("error"));
		}
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			throw new WeiboException("no invitation");
		}
		username = data.optString("username");
		photoPath = data.optString("photoPath");
		companyName = data.optString("companyName");
	}
}
