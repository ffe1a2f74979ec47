/*
 * Looks up a person id from an eid and an openId, with a token, using type 3. The same three
 * public values are offered two ways, as pairs and as a JSON object, and genMetaData selects
 * pure-JSON mode.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 由企业内的openId取讯通人员id
 */
public class GetXTPersonIdRequest extends Request {

	public String eid;
	public String openId;
	public String token;

	@Override
	public void genMetaData() {
		setMode(MODE_PURE_JSON);
		setTypeAndAction(3, "openaccess/user/getXtPersonId");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("eid", eid).p("openId", openId).p("token", token).get();
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject json = new JSONObject();
		json.put("eid", eid);
		json.put("openId", openId);
		json.put("token", token);
		return json;
	}
}
