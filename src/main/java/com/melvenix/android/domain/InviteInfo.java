/*
 * Holds the invite link read from the JSON "url" key, which is empty when the key is absent.
 */
package com.melvenix.android.domain;

import org.json.JSONObject;

/**
 * 邀请加入用户所在企业的信息（CommonBusinessPacket.getInviteUrl返回的数据）。
 */
public class InviteInfo {

	/** 被邀请人打开后加入的链接 */
	public String url;

	public InviteInfo(JSONObject json) {
		url = json.optString("url");
	}
}
