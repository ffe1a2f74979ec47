/*
 * Reads the inviter and company from an invitation lookup answer. A null answer, a success that is
 * false or missing, or a missing data object all throw WeiboException, so a built instance always
 * comes from a successful reply.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 邀请链接的邀请人及公司（/invite/c/getUserByToken的返回）
 */
public class UserByToken implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 邀请人名字 */
	public String username;
	/** 邀请人头像url */
	public String photoPath;
	/** 被邀请加入的公司名称 */
	public String companyName;

	/**
	 * @param json {success, error, data:{username, photoPath, companyName}}
	 */
	public UserByToken(JSONObject json) throws WeiboException {
		if (json == null || !json.optBoolean("success")) {
			// When the answer is present, its error text, possibly empty, becomes the exception
			// message.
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
