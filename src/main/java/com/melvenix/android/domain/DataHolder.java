/*
 * One cell of the participant grid. type defaults to TYPE_USER, and the two-argument constructor
 * stores type and user as given, without checking that they match.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 私信参与人网格中的一项：type 0为用户，1为“添加”按钮，2为“删除”按钮
 */
public class DataHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_USER = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DELETE = 2;

	public int type = TYPE_USER;

	public User user;

	public DataHolder() {
	}

	public DataHolder(int type, User user) {
		this.type = type;
		this.user = user;
	}
}
