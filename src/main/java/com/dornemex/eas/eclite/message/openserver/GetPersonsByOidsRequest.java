/*
 * Sends the oId field under the plural key oIds, together with a token, to the getPersonsByOids
 * endpoint with type 3. The single string carries one id or several.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 按开放平台 openId（oId，可逗号分隔多个）查人员，答复见 GetPersonsByOidsResponse
 */
public class GetPersonsByOidsRequest extends Request {
	private String oId;
	private String token;

	@Override
	public Pair[] getParams() {
		return Pair.p("oIds", oId).p("token", token).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/getPersonsByOids");
	}

	public void setOId(String oId) {
		this.oId = oId;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
