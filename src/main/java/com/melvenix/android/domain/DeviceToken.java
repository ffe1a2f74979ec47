/*
 * Carries the device's push token together with the app version and build number reported with it.
 * All three are plain mutable strings, null until their setters are called.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 本机推送令牌及上报时附带的应用版本信息
 */
public class DeviceToken implements Serializable {
	private static final long serialVersionUID = 1L;

	private String deviceToken;
	private String appVersion;
	private String appBuildno;

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppBuildno() {
		return appBuildno;
	}

	public void setAppBuildno(String appBuildno) {
		this.appBuildno = appBuildno;
	}
}
