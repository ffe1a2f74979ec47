/*
 * Builds a public account from one login-data entry: id, name, photo URL, a photoId derived from
 * that URL, and the member id list that isInMember checks. It fills the photoUrl and photoId
 * fields inherited from HeaderController.Header.
 */
package com.dornemex.eas.eclite.model.publicaccount;

import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A public account (service account) as listed in the login data ("pubAccount.list").
 */
public class PublicAccount extends HeaderController.Header {

	private static final long serialVersionUID = 1L;

	private String publicId;
	private String name;
	/** person ids of the account's members (who answer in its chat) */
	private List<String> members = new ArrayList<String>();

	public static PublicAccount parse(JSONObject json) {
		PublicAccount account = new PublicAccount();
		account.publicId = json.optString("id");
		account.name = json.optString("name");
		account.photoUrl = json.optString("photoUrl");
		// photoId is the MD5 of photoUrl, or an empty string when StringUtils.isStickBlank judges
		// the URL blank.
		account.photoId = StringUtils.isStickBlank(account.photoUrl) ? "" : MD5.toMD5(account.photoUrl);
		JSONArray member = json.optJSONArray("member");
		if (member != null) {
			for (int i = 0; i < member.length(); i++)
				account.members.add(member.optString(i));
		}
		return account;
	}

	public String getPublicId() {
		return publicId;
	}

	public String getName() {
		return name;
	}

	public boolean isInMember(String personId) {
		// A null id returns false without searching the list.
		return personId != null && members.contains(personId);
	}
}
