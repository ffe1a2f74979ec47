/*
 * Admin-attribute query built from four public fields. It sets MODE_PURE_JSON and passes type 3
 * with action "openaccess/user/getAdminValue".
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 查询当前用户在企业中的管理员属性（method = "isadmin" 查询是否管理员）
 */
public class GetAdminValueRequest extends Request {

	public String method;
	public String eid;
	public String openid;
	public String token;

	@Override
	public void genMetaData() {
		setMode(MODE_PURE_JSON);
		setTypeAndAction(3, "openaccess/user/getAdminValue");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("method", method).p("eid", eid).p("openid", openid).p("token", token).get();
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		// Puts the same four fields that getParams sends into a JSON object. JSONObject.put with a
		// null value removes the key, so unset fields are left out.
		JSONObject json = new JSONObject();
		json.put("method", method);
		json.put("eid", eid);
		json.put("openid", openid);
		json.put("token", token);
		return json;
	}
}
