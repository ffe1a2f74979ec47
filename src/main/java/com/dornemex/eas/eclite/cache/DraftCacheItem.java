/*
 * Defines the schema of the per-group draft table; the unique index on groupId allows at most one
 * row per group, so a second insert for the same groupId fails.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 会话草稿表
 */
public class DraftCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	public static final DraftCacheItem DUMY = new DraftCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE DraftCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , groupId VARCHAR NOT NULL , draftContent VARCHAR , updateTime VARCHAR)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX DraftCacheItemGID on DraftCacheItem (groupId)";
	}
}
