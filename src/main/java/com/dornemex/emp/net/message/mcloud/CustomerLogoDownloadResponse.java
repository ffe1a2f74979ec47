/*
 * Reads logo and updateTime from the reply's data object; both getters return null when data is
 * missing or before decodeBody runs.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 企业 logo：Base64 编码的图片和它的更新时间（数字串，用在 logo 文件名里）
 */
public class CustomerLogoDownloadResponse extends Response {

	private String logo;
	private String updateTime;

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			logo = getString(data, "logo");
			updateTime = getString(data, "updateTime");
		}
	}

	public String getLogo() {
		return logo;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
