/*
 * Maps a version JSON onto fields whose names differ from its keys: version, versionCode, buildNo,
 * downloadUrl, desc and commentUrl. Only the static factory fills an instance; missing keys give
 * empty strings, and a null object gives null instead of an instance.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Android客户端的版本信息：服务器上发布的最新版本
 * （/res/client/android/android.json）或本次构建的版本（res/raw/android.json），格式相同
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	public String lastestVersion;
	public String lastestVersionCode;
	/** 构建号，比较以找出更新的版本 */
	public String lastestBuildNo;
	public String lastestVersionFileUrl;
	public String desc;
	/** 给应用评分/评论的页面 */
	public String commentUrl;

	/** 没有JSON时为null */
	public static Version constructResponse(JSONObject json) {
		if (json == null)
			return null;
		Version v = new Version();
		v.lastestVersion = json.optString("version");
		v.lastestVersionCode = json.optString("versionCode");
		v.lastestBuildNo = json.optString("buildNo");
		v.lastestVersionFileUrl = json.optString("downloadUrl");
		v.desc = json.optString("desc");
		v.commentUrl = json.optString("commentUrl");
		return v;
	}
}
