/*
 * Holds an app's display name and icon URL; only the name has a setter in this class.
 */
package com.melvenix.android.domain;

/**
 * 应用列表中的一个应用。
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
