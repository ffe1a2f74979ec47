/*
 * Wraps the public-account detail answer. When the data object is present it is parsed by
 * PersonDetail.parse; without it, getPersonDetail returns null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 公共号详情(PersonDetail，manager为1表示当前用户是其管理者)
 */
public class PersonIsManagerDetailResponse extends Response {

	private PersonDetail personDetail;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.optJSONObject("data");
		if (data != null) {
			personDetail = PersonDetail.parse(data);
		}
	}

	public PersonDetail getPersonDetail() {
		return personDetail;
	}
}
