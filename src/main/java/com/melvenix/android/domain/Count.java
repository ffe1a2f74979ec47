/*
 * Holds three unread counters of the status timelines. The class exposes only setters, and each
 * value is 0 until set.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 动态时间线的未读数（保存在RuntimeConfig中，通过UnreadChangedEvent发出）。
 */
public class Count implements Serializable {

	private static final long serialVersionUID = 1L;

	private int new_status;
	private int friends_statuses;
	private int public_statuses;

	public void setNew_status(int new_status) {
		this.new_status = new_status;
	}

	public void setFriends_statuses(int friends_statuses) {
		this.friends_statuses = friends_statuses;
	}

	public void setPublic_statuses(int public_statuses) {
		this.public_statuses = public_statuses;
	}
}
