/*
 * Describes a light app: its id, display data, launch targets and flags. It can be built three
 * ways. fromJson and fromCursor let Gson fill the private fields by their names, and fromCursor
 * then lets the row's "id" column override appId. parse copies fields one by one from server keys
 * that sometimes differ from the field names, then sets up image loading. Equality is by appId
 * when both sides have one.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.util.StringUtils;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.emp.net.message.mcloud.DefaultLightAppResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A entity corresponds with PortalModel.
 */
public class PortalModel extends ImageUitls.AsynImageSupport {

	private static final long serialVersionUID = 1L;

	/** 轻应用id */
	private String appId;

	/** 轻应用所属类别 */
	private int appType;

	private String appName;

	/** 客户端类型 */
	private int appClientId;

	/** 轻应用所用Logo */
	private String appLogo;

	/** 轻应用描述 */
	private String appNote;

	/** 轻应用唯一标识 */
	private String pid;

	/** 是否已购买 */
	private boolean appGoumai;

	/** 是否已授权 */
	private boolean appAuth;

	/** 客户端app跳转scheme */
	private String appClientSchema;

	/** 下载地址 */
	private String appDldURL;

	/** 轻应用 HTML跳转地址 */
	private String webURL;

	/** 轻应用客户端的具体版本号 */
	private String appClientVersion;

	/** 应用包名 */
	private String packageName;

	/** 轻应用状态 */
	private Integer appStatus;
	
	/** 轻应用开关 */
	private Integer portalType;

	/** 轻应用是否被删除*/
	private boolean deleted ;
	
	/** 轻应用类别*/
	private ArrayList<String> appClasses ;
	
	private String defaultDrawableId;
	
	/**
	 * Gson keeps this false default when the key is absent, because the class has a no-argument
	 * constructor.
	 */
	private boolean isNewApp = false;
	
	/** 轻应用新版本发布时间*/
	private String versionUpdateTime;
	
	
	//轻应用跳转模式
	private int appActionMode;

	public boolean isNewApp() {
		return isNewApp;
	}

	public void setIsNewApp(boolean isNewApp) {
		this.isNewApp = isNewApp;

	}

	public String getDefaultDrawableId() {
		return defaultDrawableId;
	}

	public void setDefaultDrawableId(String defaultDrawableId) {
		this.defaultDrawableId = defaultDrawableId;
	}

	public Integer getPortalType() {
		return portalType;
	}

	public void setPortalType(Integer portalType) {
		this.portalType = portalType;
	}

	public Integer getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(Integer appStatus) {
		this.appStatus = appStatus;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getAppClientId() {
		return appClientId;
	}

	public void setAppClientId(int appClientId) {
		this.appClientId = appClientId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

	public boolean isAppGoumai() {
		return appGoumai;
	}

	public void setAppGoumai(boolean appGoumai) {
		this.appGoumai = appGoumai;
	}

	public boolean isAppAuth() {
		return appAuth;
	}

	public void setAppAuth(boolean appAuth) {
		this.appAuth = appAuth;
	}

	public String getAppClientSchema() {
		return appClientSchema;
	}

	public void setAppClientSchema(String appClientSchema) {
		this.appClientSchema = appClientSchema;
	}

	public String getAppDldURL() {
		return appDldURL;
	}

	public void setAppDldURL(String appDldURL) {
		this.appDldURL = appDldURL;
	}

	public String getWebURL() {
		return webURL;
	}

	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}

	public String getAppNote() {
		return appNote;
	}

	public void setAppNote(String appNote) {
		this.appNote = appNote;
	}

	public String getAppClientVersion() {
		return appClientVersion;
	}

	public void setAppClientVersion(String appClientVersion) {
		this.appClientVersion = appClientVersion;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public static PortalModel fromJson(String json) {
		PortalModel portalModel = new Gson().fromJson(json, PortalModel.class);
		return portalModel;
	}

	public static PortalModel fromCursor(final Cursor cursor) {
		// The cursor must sit on a row with "json" and "id" columns. Any field missing from the
		// stored JSON keeps its Java default.
		PortalModel portalModel = new Gson().fromJson(
				cursor.getString(cursor.getColumnIndex("json")),
				PortalModel.class);

		// A non-null id column overrides whatever appId the stored JSON held.
		if (cursor.getString(cursor.getColumnIndex("id")) != null)
			portalModel.setAppId(cursor.getString(cursor.getColumnIndex("id")));
		return portalModel;
	}

	/**
	 * Reads only the id column, without building a model.
	 */
	public static String fromIdCursor(final Cursor cursor) {
		String id = cursor.getString(cursor.getColumnIndex("id"));
		return id;
	}

	/**
	 * 重写equals方法
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PortalModel) {
			PortalModel portalModel = (PortalModel) o;
			// If either appId is null, the comparison falls back to object identity in
			// super.equals.
			if (appId != null && portalModel.getAppId() != null) {
				return appId.equals(portalModel.getAppId());
			}
		}
		return super.equals(o);
	}

	/**
	 * 把JSONObject转换成为对象
	 */
	public static PortalModel parse(final JSONObject obj) throws Exception {
		PortalModel portalModel = new PortalModel();
		portalModel.setAppType(obj.optInt("appType"));
		portalModel.setAppName(obj.optString("appName"));
		portalModel.setAppId(obj.optString("appId"));
		portalModel.setAppClientId(obj.optInt("appClientId"));
		portalModel.setAppNote(obj.optString("appDesc"));
		portalModel.setAppLogo(obj.optString("appLogo"));
		portalModel.setAppDldURL(obj.optString("downloadURL"));
		portalModel.setAppClientSchema(obj.optString("appClientSchema"));
		portalModel.setAppClientVersion(obj.optString("appClientVersion"));
		portalModel.setVersionUpdateTime(obj.optString("versionUpdateTime"));
		portalModel.setWebURL(obj.optString("webUrl"));
		portalModel.setPid(obj.optString("pid"));
		portalModel.setAppActionMode(obj.optInt("appActionMode"));
		portalModel.setPackageName(obj.optString("packageName"));
		portalModel.setDeleted(obj.optBoolean("deleted"));
		// A non-blank pid replaces appId, so a model with both keys is identified by its pid.
		if (!StringUtils.isStickBlank(portalModel.getPid())) {
			portalModel.setAppId(portalModel.getPid());
		}
		// Every parsed model gets portalType 0; only the Gson paths can carry another value.
		portalModel.setPortalType(0);
		// Runs last, once all fields are filled, so the shared helper sees the complete model.
		DefaultLightAppResponse
				.makeAsynImageSupport(portalModel);
		return portalModel;
	}

	public void setVersionUpdateTime(String versionUpdateTime) {
			this.versionUpdateTime = versionUpdateTime;
			
		}

	public String getVersionUpdateTime(){
		return versionUpdateTime;
	}

	public void setAppActionMode(int appActionMode) {
		this.appActionMode = appActionMode;
	}

	public int getAppActionMode() {
		return appActionMode;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public ArrayList<String> getAppClasses() {
		return appClasses;
	}

	public void setAppClasses(ArrayList<String> appClasses) {
		this.appClasses = appClasses;
	}
}
