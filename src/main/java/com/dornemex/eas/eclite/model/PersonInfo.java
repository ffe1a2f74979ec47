/*
 * Parses the person card returned by the server. Plain fields are read with optString, so a
 * missing key becomes an empty string. The "contact" array is turned into LoginContact entries,
 * exposed through getAllContacts.
 */
package com.dornemex.eas.eclite.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器保存的人员名片（自己的设置页）：姓名、部门、办公电话、邮箱、
 * 生日及联系方式
 */
public class PersonInfo {

	public String id;
	public String name;
	/** 所在企业的名称 */
	public String eName;
	public String photoUrl;
	public String department;
	public String jobTitle;
	public String officePhone1;
	public String officePhone2;
	public String emails;
	public String birthday;
	private List<LoginContact> contacts = new ArrayList<LoginContact>();

	public static PersonInfo parse(JSONObject o) {
		PersonInfo p = new PersonInfo();
		p.id = o.optString("id");
		p.name = o.optString("name");
		p.eName = o.optString("eName");
		p.photoUrl = o.optString("photoUrl");
		p.department = o.optString("department");
		p.jobTitle = o.optString("jobTitle");
		p.officePhone1 = o.optString("officePhone1");
		p.officePhone2 = o.optString("officePhone2");
		p.emails = o.optString("emails");
		p.birthday = o.optString("birthday");
		// A missing "contact" key leaves the list empty, and array entries that are not objects
		// are skipped.
		JSONArray array = o.optJSONArray("contact");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject c = array.optJSONObject(i);
				if (c == null) {
					continue;
				}
				LoginContact contact = new LoginContact();
				contact.type = c.optString("type");
				contact.name = c.optString("name");
				contact.value = c.optString("value");
				// isNull is checked first because optString would give the text "null" for a JSON
				// null. This keeps publicid truly null for entries without a value.
				contact.publicid = c.isNull("publicid") ? null : c.optString("publicid");
				contact.permission = c.optString("permission");
				p.contacts.add(contact);
			}
		}
		return p;
	}

	/** 联系方式：类型 E 邮箱，P 电话，O 其他 */
	public List<LoginContact> getAllContacts() {
		// Returns the live list, not a copy, so changes made by the caller alter this object.
		return contacts;
	}
}
