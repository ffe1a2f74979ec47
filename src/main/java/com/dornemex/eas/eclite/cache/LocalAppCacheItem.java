/*
 * Defines the schema of the locally added app table. Because getStoreName is overridden, the
 * CREATE TABLE and index statements must name LocalAppCacheData to match, and the unique index
 * permits one row per appId.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 本地添加的应用表（表名LocalAppCacheData，Cache.clearCache按此表名清理）
 */
public class LocalAppCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	public static final LocalAppCacheItem DUMY = new LocalAppCacheItem();

	@Override
	public String getStoreName() {
		return "LocalAppCacheData";
	}

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE LocalAppCacheData (id INTEGER PRIMARY KEY AUTOINCREMENT , appId VARCHAR NOT NULL , appName VARCHAR , appLogo VARCHAR , appType INTEGER NOT NULL DEFAULT 0 , webURL VARCHAR , packageName VARCHAR , sortIndex INTEGER NOT NULL DEFAULT 0)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX LocalAppCacheDataAID on LocalAppCacheData (appId)";
	}
}
