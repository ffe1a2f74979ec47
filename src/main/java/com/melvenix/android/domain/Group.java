/*
 * Holds a Melvenix group, either filled through setters or read from a JSON object.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Melvenix端的小组（团队），如动态发布到的小组
 * 不是XT的聊天组（com.dornemex.eas.eclite.model.Group）
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String profile_image_url;

	public Group() {
	}

	/**
	 * Missing keys become empty strings, so a group read from JSON has no null fields. A group
	 * made with the no-arg constructor starts with all four fields null.
	 */
	public Group(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		description = json.optString("description");
		profile_image_url = json.optString("profile_image_url");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 小组简介（公告） */
	public String getDescription() {
		return description;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
