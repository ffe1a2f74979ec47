package com.melvenix.android.domain;

import org.json.JSONObject;

/**
 * Invitation to the user's company (data of CommonBusinessPacket.getInviteUrl).
 */
public class InviteInfo {

	/** link the invitee opens to join */
	public String url;

	public InviteInfo(JSONObject json) {
		url = json.optString("url");
	}
}
