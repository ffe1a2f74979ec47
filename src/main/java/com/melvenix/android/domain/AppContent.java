package com.melvenix.android.domain;

/**
 * An app of the app list.
 */
public class AppContent {

	private String appName;
	private String iconUrl;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
