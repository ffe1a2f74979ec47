/*
 * Defines the schema of the invite-record table, where phone is required and status defaults to 0;
 * the index on phone is not unique, so one phone can have several rows.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 邀请同事记录表
 */
public class InviteCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	public static final InviteCacheItem DUMY = new InviteCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE InviteCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , phone VARCHAR NOT NULL , name VARCHAR , status INTEGER NOT NULL DEFAULT 0 , inviteTime VARCHAR)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE INDEX InviteCacheItemPhone on InviteCacheItem (phone)";
	}
}
