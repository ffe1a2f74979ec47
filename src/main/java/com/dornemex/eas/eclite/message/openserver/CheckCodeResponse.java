/*
 * Turns each element of data.enterprises into an Enterprise, mapping eid to id and unreadCount to
 * msg_count, and appends it to the public list.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验证码校验通过时，该手机号所在的企业：data {enterprises:[{eid, name, userId, unreadCount, status}]}
 */
public class CheckCodeResponse extends Response {

	public ArrayList<Enterprise> enterprises = new ArrayList<Enterprise>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.optJSONObject("data");
		// A missing data object and a missing enterprises array both end decoding early with the
		// list empty, instead of throwing.
		JSONArray array = data == null ? null : getJSONArray(data, "enterprises");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Enterprise e = new Enterprise();
			e.id = getString(o, "eid");
			e.name = getString(o, "name");
			e.userId = getString(o, "userId");
			e.msg_count = getInt(o, "unreadCount");
			e.status = getInt(o, "status");
			enterprises.add(e);
		}
	}
}
