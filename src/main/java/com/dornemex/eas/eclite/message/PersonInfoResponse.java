/*
 * Decodes the colleague-details answer into flat profile fields and two lists, contact entries and
 * department posts. decodeBody reads everything from the data object. If data is absent it returns
 * early, so every string stays null, partnerType and status stay 0, isVisible stays 1 and both
 * lists stay empty. Callers see that state through the getters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Contact;
import com.dornemex.eas.eclite.model.Department;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同事详细信息；isVisible为0时不公开联系方式
 */
public class PersonInfoResponse extends Response {
	/**
	 * Starts at 1, so an answer without data, or without the key, keeps contact details public.
	 * Only an explicit 0 from the server marks them hidden.
	 */
	public int isVisible = 1;
	public String wbUserId;
	private String name;
	private String fullPinyin;
	private String defaultPhone;
	private String department;
	private String jobTitle;
	private String photoUrl;
	private String orgId;
	private String oid;
	private int partnerType;
	private int status;
	private boolean hasOpened;
	/**
	 * Both lists are created with the object and only appended to, and the getters return these
	 * same lists. Decoding one instance twice would therefore add every entry again.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	private List<Department> depts = new ArrayList<Department>();

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return;
		}
		name = getString(data, "name");
		fullPinyin = getString(data, "fullPinyin");
		defaultPhone = getString(data, "defaultPhone");
		department = getString(data, "department");
		jobTitle = getString(data, "jobTitle");
		photoUrl = getString(data, "photoUrl");
		orgId = getString(data, "orgId");
		oid = getString(data, "oid");
		wbUserId = getString(data, "wbUserId");
		partnerType = getInt(data, "partnerType");
		status = getInt(data, "status");
		hasOpened = getBoolean(data, "hasOpened");
		// optInt with default 1 keeps the visible default when isVisible is missing, where
		// getInt-style reading would not.
		isVisible = data.optInt("isVisible", 1);
		JSONArray contactArray = getJSONArray(data, "contact");
		if (contactArray != null) {
			for (int i = 0; i < contactArray.length(); i++) {
				contacts.add(Contact.parse(contactArray.getJSONObject(i)));
			}
		}
		// Each department is built field by field with opt readers, so a missing key gives an
		// empty string or 0 instead of an exception. An element that is not an object still throws
		// from getJSONObject.
		JSONArray deptArray = getJSONArray(data, "depts");
		if (deptArray != null) {
			for (int i = 0; i < deptArray.length(); i++) {
				JSONObject o = deptArray.getJSONObject(i);
				Department d = new Department();
				d.setDepartmentId(o.optString("departmentId"));
				d.setDepartmentName(o.optString("departmentName"));
				d.setJobTitle(o.optString("jobTitle"));
				d.setDepartmentType(o.optInt("departmentType"));
				d.orgName = o.optString("orgName");
				d.partnerType = o.optInt("partnerType");
				depts.add(d);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getFullPinyin() {
		return fullPinyin;
	}

	public String getDefaultPhone() {
		return defaultPhone;
	}

	public String getDepartment() {
		return department;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getOid() {
		return oid;
	}

	public String getWbUserId() {
		return wbUserId;
	}

	public int getPartnerType() {
		return partnerType;
	}

	public int getStatus() {
		return status;
	}

	public boolean isHasOpened() {
		return hasOpened;
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public List<Department> getDepts() {
		return depts;
	}
}
