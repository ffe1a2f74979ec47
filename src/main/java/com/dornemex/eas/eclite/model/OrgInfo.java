/*
 * Serializable department record with public fields: id, name, parentId, personCount kept as a
 * string, and partnerType. Only id, name and personCount have accessors.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * 组织架构树中的一个部门
 */
public class OrgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String parentId;
	public String personCount;
	/** 1 表示合作伙伴（外部）组织 */
	public int partnerType;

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

	public String getPersonCount() {
		return personCount;
	}
}
