package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * A department (position) of a person; a person may have several.
 */
public class Department implements Serializable {

	private static final long serialVersionUID = 1L;

	public String departmentId;
	public String departmentName;
	public String jobTitle;
	/** 0 = main department, 1 = part-time */
	public int departmentType;
	/** name of the organisation the department belongs to */
	public String orgName;
	/** 1 = partner (outer) organisation */
	public int partnerType;

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public void setDepartmentType(int departmentType) {
		this.departmentType = departmentType;
	}

	public String getOrgName() {
		return orgName;
	}

	public int getPartnerType() {
		return partnerType;
	}
}
