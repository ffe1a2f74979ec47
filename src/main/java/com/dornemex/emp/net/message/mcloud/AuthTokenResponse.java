/*
 * Reads data.homePage and wraps data.extraData, unparsed, in an ExtraData holder; when the reply
 * has no data object both stay null.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 登录链最后一步（换取 EMP 服务器令牌）的返回：企业首页地址，以及当前用户的资料（extraData：
 * orgTree、cloudpassport、user、pubAccount，交给 Me.parse）
 */
public class AuthTokenResponse extends Response {

	private String homePage;
	private ExtraData extraData;

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return;
		}
		homePage = getString(data, "homePage");
		JSONObject extra = data.optJSONObject("extraData");
		// extraData stays null when the server omits it, so callers must check getExtraData before
		// reading plainObject.
		if (extra != null) {
			extraData = new ExtraData();
			extraData.plainObject = extra;
		}
	}

	public String getHomePage() {
		return homePage;
	}

	public ExtraData getExtraData() {
		return extraData;
	}

	public static class ExtraData {
		/** 未加工的用户资料 JSON */
		public JSONObject plainObject;
	}
}
