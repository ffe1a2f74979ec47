/*
 * Parses each object in data into a PersonDetail and appends it to a public list, in the order of
 * the reply.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data：人员数组（id、name、oid、wbUserId、photoUrl 等）
 */
public class MobileSignGetMajorPersonResponse extends Response {

	public ArrayList<PersonDetail> list = new ArrayList<PersonDetail>();

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		// optJSONArray and optJSONObject let a missing array or a non-object entry be skipped
		// instead of failing the decode.
		JSONArray data = json.optJSONArray("data");
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item != null) {
				list.add(PersonDetail.parse(item));
			}
		}
	}
}
