/*
 * A plain record of one colleague in the address book. Every data field is public and set directly
 * by callers, with no parsing or checks of its own.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 通讯录中的同事条目
 */
public class AddressBook implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	/** 微博用户ID */
	public String userid;
	public String name;
	public String department;
	public String jobTitle;
	public String ProfileImageURL;
	/** 常用同事 */
	public boolean collect;
	/** 条目的索引字母 */
	public String stort;
	/** 与上一条目索引字母相同（不显示分组标题） */
	public boolean isProtected;
}
