package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A contact entry of a person: type 1 = mobile phone, 2 = phone, 3 = e-mail, 4 = other.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	/** label shown with the value */
	public String text;
	public String value;

	public static Contact parse(JSONObject json) {
		Contact c = new Contact();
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
