package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The companies of the user: data [{eid, name, userId, unreadCount, status}].
 * The whole answer is kept in the preferences ("switch_company_list") and parsed again by decodeParse.
 */
public class EnterpriseListResponse extends Response {
	private List<Enterprise> enterprises = new ArrayList<Enterprise>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// data must be an array here; a missing or non-array data throws, and decodeParse turns
		// that into null.
		JSONArray data = bodyJSON.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			Enterprise e = new Enterprise();
			e.id = getString(o, "eid");
			e.name = getString(o, "name");
			e.userId = getString(o, "userId");
			e.msg_count = getInt(o, "unreadCount");
			e.status = getInt(o, "status");
			enterprises.add(e);
		}
	}

	/** parses a stored answer; null if it is not usable */
	public static EnterpriseListResponse decodeParse(JSONObject bodyJSON) {
		EnterpriseListResponse resp = new EnterpriseListResponse();
		try {
			// isNull is true for an absent key and for JSON null, and either gives null rather
			// than an empty list; a null bodyJSON also ends in the catch and gives null.
			if (bodyJSON.isNull("data")) {
				return null;
			}
			resp.decodeBody(bodyJSON);
		} catch (Exception e) {
			return null;
		}
		return resp;
	}

	public List<Enterprise> getEnterprises() {
		return enterprises;
	}
}
