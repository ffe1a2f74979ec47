/*
 * Turns the data object of an app-list reply into PortalModel entries, plus optional SortedTypes,
 * together with the paging values total and end. Call setApp_type and setFirst before decodeBody,
 * because decodeBody reads both. With app_type 0 it caches the raw list per enterprise in
 * ShellSPConfigModule. When isFirst is also true it writes the parsed models through dbHelper. The
 * static decodeAppJson reuses the same per-item parse but does no caching and no database write.
 */
package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SortedTypes;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppAcquireResponse extends Response {
	private int total;
	private boolean end;
	private int app_type = 0;
	/**
	 * Decoded apps are appended to this list, not swapped in, so decoding twice into one instance
	 * keeps the earlier entries.
	 */
	private List<PortalModel> portalModels = new LinkedList<PortalModel>();
	private List<SortedTypes> sortedTypes = new LinkedList<SortedTypes>();
	private boolean isFirst = false;
	private XTAppChooseDaoHelper dbHelper = new XTAppChooseDaoHelper("");

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void setApp_type(int app_type) {
		this.app_type = app_type;
	}

	/**
	 * Does nothing when data is missing or JSON null. A data object without a list array throws
	 * from getJSONArray, while sortedTypes may be absent.
	 */
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		if (!bodyJSON.isNull("data")) {
			JSONObject data = bodyJSON.getJSONObject("data");
			JSONArray arrs = data.getJSONArray("list");
			for (int i = 0; i < arrs.length(); i++) {
				portalModels.add(parse(arrs.getJSONObject(i)));
			}
			JSONArray types = data.optJSONArray("sortedTypes");
			if (types != null) {
				for (int i = 0; i < types.length(); i++) {
					sortedTypes.add(parseType(types.getJSONObject(i)));
				}
			}
			if (app_type==0){
				// The key comes from the open_eid in Me, which LoginResponse.decodeBody fills, so
				// this cache depends on login having been decoded first. The value stored is the
				// unparsed list array, not the models.
				ShellSPConfigModule.getInstance().putString(Me.get().open_eid,"app_can_added_key",arrs.toString());
				saveInstalledApps(portalModels);	
			}

			this.total = getInt(data, "total");
			this.end = getBoolean(data, "end");
			setSortedTypes(sortedTypes);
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
	 * Builds a fresh list on each call and leaves this instance's apps and caches untouched.
	 */
	public static List<PortalModel> decodeAppJson(JSONArray dataArray)
			throws Exception {
		List<PortalModel> portalModels = new ArrayList<PortalModel>();
		for (int i = 0; i < dataArray.length(); i++) {
			portalModels.add(parse(dataArray.getJSONObject(i)));
		}
		return portalModels;
	}

	private static SortedTypes parseType(JSONObject obj) throws Exception {
		SortedTypes type = new SortedTypes();
		type.setId(getInt(obj, "id"));
		type.setAppName(getString(obj, "appName"));
		type.setAppId(getInt(obj, "appId"));
		return type;
	}
	/**
	 * Per-item mapping shared by decodeBody and decodeAppJson; the reply's appDesc goes into
	 * appNote and downloadURL into appDldURL.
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
		// A non-blank pid replaces the appId read above. For example, appId 42 with pid p7 ends as
		// appId p7, while a blank pid leaves appId 42.
		if (!StringUtils.isStickBlank(portalModel.getPid())) {
			portalModel.setAppId(portalModel.getPid());
		}
		if (obj.has("appClasses")) {
			// Each appClasses element is kept as its toString text. An empty or missing array
			// leaves appClasses unset rather than set to an empty list.
			JSONArray array = getJSONArray(obj, "appClasses");
			if (array != null && array.length() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.get(i).toString());
				}
				portalModel.setAppClasses(list);
			}
		}
		portalModel.setPortalType(1);
		makeAsynImageSupport(portalModel);
		return portalModel;
	}
	/**
	 * Writes nothing unless setFirst(true) was called before decoding.
	 */
	private void saveInstalledApps(List<PortalModel> portalModels) {
		if (isFirst && portalModels != null) {
			dbHelper.bulkInsert(portalModels);
		}
	}
	/**
	 * Only apps with a non-blank download URL get an imageID, derived from that URL with
	 * MD5.toMD5, and an imageUrl copied from the logo; the others keep their defaults.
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

	public List<SortedTypes> getSortedTypes() {
		return sortedTypes;
	}

	public void setSortedTypes(List<SortedTypes> sortedTypes) {
		this.sortedTypes = sortedTypes;
	}
}
