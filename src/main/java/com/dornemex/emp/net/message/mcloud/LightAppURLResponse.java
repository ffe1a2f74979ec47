/*
 * Copies url, name, titleBgColor and prograssBarBgColor from the reply's data object into fields
 * read through getters.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * data{url, name, titleBgColor, prograssBarBgColor}：轻应用地址、名称，标题栏和进度条颜色（#RRGGBB，可空）
 */
public class LightAppURLResponse extends Response {
	private String lightAppURL;
	private String name;
	private String titleBgColor;
	private String prograssBarBgColor;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// getJSONObject is used here rather than optJSONObject, so a reply without data fails
		// decoding instead of leaving the fields null.
		JSONObject data = bodyJSON.getJSONObject("data");
		lightAppURL = getString(data, "url");
		name = getString(data, "name");
		titleBgColor = getString(data, "titleBgColor");
		prograssBarBgColor = getString(data, "prograssBarBgColor");
	}

	public String getLightAppURL() {
		return lightAppURL;
	}

	public String getName() {
		return name;
	}

	public String getTitleBgColor() {
		return titleBgColor;
	}

	public String getPrograssBarBgColor() {
		return prograssBarBgColor;
	}
}
