/*
 * Keeps only the first person of the data array, parsed by PersonDetail.parse. data must be
 * present as an array, or decoding throws.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data 为人员数组（字段见 PersonDetail.parse），取第一个
 */
public class GetPersonsByOidsResponse extends Response {
	private PersonDetail personDetail;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONArray persons = bodyJSON.getJSONArray("data");
		// An empty array leaves personDetail null, and getPersonDetail then returns null.
		if (persons.length() > 0) {
			personDetail = PersonDetail.parse(persons.getJSONObject(0));
		}
	}

	public PersonDetail getPersonDetail() {
		return personDetail;
	}
}
