/*
 * Serializable holder for one of a person's department entries, with public fields. Only some of
 * them have a getter or a setter: for example, departmentName has a setter but no getter.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * 人员所属的部门（职位），一个人可以有多个
 */
public class Department implements Serializable {

	private static final long serialVersionUID = 1L;

	public String departmentId;
	public String departmentName;
	public String jobTitle;
	/** 0 主部门，1 兼职 */
	public int departmentType;
	/** 部门所属组织的名称 */
	public String orgName;
	/** 1 表示合作伙伴（外部）组织 */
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
