/*
 * Defines the schema of the per-message unread table: unreadCount defaults to 0, unreadUserIds is
 * a single text column, and the unique index on msgId allows one row per message.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 消息未读人员表
 */
public class MsgUnreadCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	public static final MsgUnreadCacheItem DUMY = new MsgUnreadCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE MsgUnreadCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , msgId VARCHAR NOT NULL , groupId VARCHAR , unreadCount INTEGER NOT NULL DEFAULT 0 , unreadUserIds VARCHAR , updateTime VARCHAR)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX MsgUnreadCacheItemMID on MsgUnreadCacheItem (msgId)";
	}
}
