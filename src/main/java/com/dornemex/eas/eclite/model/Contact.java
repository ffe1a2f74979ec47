/*
 * Serializable holder for one contact entry, built from JSON by parse.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 人员的联系方式：type 1 手机，2 电话，3 邮箱，4 其他
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	/** 与值一起显示的标签 */
	public String text;
	public String value;

	public static Contact parse(JSONObject json) {
		Contact c = new Contact();
		// A missing or non-numeric type gives 0. optString never returns null, so text and value
		// are at worst empty strings.
		c.type = json.optInt("type");
		c.text = json.optString("text");
		c.value = json.optString("value");
		return c;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
