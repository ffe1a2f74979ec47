package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A colleague entry of the address book.
 */
public class AddressBook implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	/** weibo user id */
	public String userid;
	public String name;
	public String department;
	public String jobTitle;
	public String ProfileImageURL;
	/** favourite colleague */
	public boolean collect;
	/** index letter of the entry */
	public String stort;
	/** same index letter as the previous entry (no section header) */
	public boolean isProtected;
}
