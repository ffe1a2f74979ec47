/*
 * Decodes an app-search reply: each entry of data.list becomes a PortalModel, and data.total and
 * data.end carry the paging state. It mirrors the list handling of AppAcquireResponse but has no
 * sorted types, no appClasses and no cache or database writes, so decoding has no effects outside
 * this object.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSearchResponse extends Response {
	private int total;
	private boolean end;
	private List<PortalModel> portalModels = new LinkedList<PortalModel>();

	/**
	 * Skips everything when data is missing or null. A data object lacking list throws, and new
	 * results are appended to any already held.
	 */
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		if (!bodyJSON.isNull("data")) {
			JSONObject data = bodyJSON.getJSONObject("data");
			JSONArray arrs = data.getJSONArray("list");
			for (int i = 0; i < arrs.length(); i++) {
				portalModels.add(parse(arrs.getJSONObject(i)));
			}
			this.total = getInt(data, "total");
			this.end = getBoolean(data, "end");
		}
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	/**
	 * Returns a new list on each call and does not touch this instance's apps.
	 */
	public static List<PortalModel> decodeAppJson(JSONArray dataArray)
			throws Exception {
		List<PortalModel> portalModels = new ArrayList<PortalModel>();
		for (int i = 0; i < dataArray.length(); i++) {
			portalModels.add(parse(dataArray.getJSONObject(i)));
		}
		return portalModels;
	}

	/**
	 * Same mapping as in AppAcquireResponse minus appClasses. Every model gets portalType 1, and a
	 * non-blank pid overrides appId, so pid x9 with appId 5 yields appId x9.
	 */
	private static PortalModel parse(JSONObject obj) throws Exception {
		PortalModel portalModel = new PortalModel();
		portalModel.setAppType(getInt(obj, "appType"));
		portalModel.setAppName(getString(obj, "appName"));
		portalModel.setAppId(obj.optString("appId"));
		portalModel.setAppClientId(getInt(obj, "appClientId"));
		portalModel.setAppNote(getString(obj, "appDesc"));
		portalModel.setAppLogo(getString(obj, "appLogo"));
		portalModel.setAppDldURL(getString(obj, "downloadURL"));
		portalModel.setAppClientSchema(getString(obj, "appClientSchema"));
		portalModel.setAppClientVersion(getString(obj, "appClientVersion"));
		portalModel.setWebURL(getString(obj, "webURL"));
		portalModel.setPid(getString(obj, "pid"));
		if (obj.has("packageName")) {
			portalModel.setPackageName(getString(obj, "packageName"));
		}
		if (!StringUtils.isStickBlank(portalModel.getPid())) {
			portalModel.setAppId(portalModel.getPid());
		}
		portalModel.setPortalType(1);
		makeAsynImageSupport(portalModel);
		return portalModel;
	}

	/**
	 * Sets imageID from the download URL via MD5.toMD5, and imageUrl from the logo, only when the
	 * download URL is not blank.
	 */
	private static void makeAsynImageSupport(PortalModel portalModel) {
		if (!StringUtils.isBlank(portalModel.getAppDldURL())) {
			portalModel.imageID = MD5.toMD5(portalModel.getAppDldURL());
			portalModel.imageUrl = portalModel.getAppLogo();
		}
	}

	public List<PortalModel> getApps() {
		return portalModels;
	}

	public void setApps(List<PortalModel> apps) {
		this.portalModels = apps;
	}
}
