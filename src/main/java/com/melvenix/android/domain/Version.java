package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Version info of the Android client: the latest one published on the server
 * (/res/client/android/android.json) or this build's (res/raw/android.json), same format.
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	public String lastestVersion;
	public String lastestVersionCode;
	/** build number, compared to find a newer version */
	public String lastestBuildNo;
	public String lastestVersionFileUrl;
	public String desc;
	/** page to rate / comment the app */
	public String commentUrl;

	/** null when there is no JSON */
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
