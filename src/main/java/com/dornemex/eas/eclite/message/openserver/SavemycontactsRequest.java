/*
 * Request that saves the user's contacts: genMetaData selects pure-JSON mode with type 3 and the
 * action path, and getPureJSON builds the body from token and datas.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.LoginContact;
import com.dornemex.eas.eclite.support.net.RequsetWithAppkeyAndSignature;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavemycontactsRequest extends RequsetWithAppkeyAndSignature {

	public String token;
	public JSONArray contact;
	public List<LoginContact> datas;

	@Override
	public void genMetaData() {
		setMode(MODE_PURE_JSON);
		setTypeAndAction(3, "openaccess/contacts/savemycontacts");
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject ret = new JSONObject();
		ret.put("token", token);
		// The contact key is sent only when datas has entries; contact is rebuilt on every call.
		if (datas != null && datas.isEmpty() == false) {
			contact = new JSONArray();
			for (LoginContact loginContact : datas) {
				contact.put(loginContact.toJson());
			}
			ret.put("contact", contact);
		}
		return ret;
	}
}
