/*
 * Serializable app-center category with an int id, a name and an int appId, all set and read
 * through plain accessors.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * 应用中心的一个应用分类
 */
public class SortedTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String appName;
	private int appId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}
}
