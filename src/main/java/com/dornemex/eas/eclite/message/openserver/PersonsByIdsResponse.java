/*
 * Parses each object in the data array with PersonInfo.parse into the public personInfos list. A
 * missing data array leaves the list empty.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人员资料列表：data [{id, name, eName, photoUrl, department, jobTitle, officePhone1, officePhone2, emails, birthday, contact[]}]
 */
public class PersonsByIdsResponse extends Response {

	public List<PersonInfo> personInfos = new ArrayList<PersonInfo>();

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONArray data = json.optJSONArray("data");
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			// optJSONObject returns null for elements that are not objects, so those elements are
			// skipped instead of stopping the whole list.
			if (o != null) {
				personInfos.add(PersonInfo.parse(o));
			}
		}
	}
}
