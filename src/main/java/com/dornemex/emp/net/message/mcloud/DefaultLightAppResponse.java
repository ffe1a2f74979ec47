/*
 * Turns each entry of data.list into a PortalModel and collects them in apps. A static helper
 * gives a model its image cache key and image URL.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data.list：默认轻应用（字段见 PortalModel.parse）
 */
public class DefaultLightAppResponse extends Response {
	private List<PortalModel> apps = new ArrayList<PortalModel>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// getJSONObject throws when data is absent; when getJSONArray yields null for list, apps
		// stays empty.
		JSONArray list = getJSONArray(bodyJSON.getJSONObject("data"), "list");
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length(); i++) {
			apps.add(PortalModel.parse(list.getJSONObject(i)));
		}
	}

	/**
	 * 图标按下载地址（没有则按图标地址）缓存
	 */
	public static void makeAsynImageSupport(PortalModel portalModel) {
		// The cache key is the download URL when that is non-blank, otherwise the logo URL. The
		// image itself is always fetched from the logo URL, so two apps sharing a logo but with
		// different download URLs get separate cache entries.
		String key = !StringUtils.isBlank(portalModel.getAppDldURL()) ? portalModel.getAppDldURL() : portalModel.getAppLogo();
		// When both URLs are blank, the model's imageID and imageUrl are left as they were.
		if (!StringUtils.isBlank(key)) {
			portalModel.imageID = MD5.toMD5(key);
			portalModel.imageUrl = portalModel.getAppLogo();
		}
	}

	public List<PortalModel> getApps() {
		return apps;
	}
}
