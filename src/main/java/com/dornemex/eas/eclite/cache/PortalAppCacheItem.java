/*
 * Defines the schema of the server-provided app table; the unique index allows one row per appId,
 * and appStatus and portalType are the only integer columns that may be null.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 服务端下发的应用表（表名AppCacheData，Cache.clearCache按此表名清理）
 */
public class PortalAppCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	public static final PortalAppCacheItem DUMY = new PortalAppCacheItem();

	/**
	 * Overrides the default class-name table name, so the SQL below must use AppCacheData as well.
	 */
	@Override
	public String getStoreName() {
		return "AppCacheData";
	}

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE AppCacheData (id INTEGER PRIMARY KEY AUTOINCREMENT , appId VARCHAR NOT NULL , appName VARCHAR , appLogo VARCHAR , appType INTEGER NOT NULL DEFAULT 0 , appClientId INTEGER NOT NULL DEFAULT 0 , appNote VARCHAR , pid VARCHAR , appClientSchema VARCHAR , appDldURL VARCHAR , webURL VARCHAR , appClientVersion VARCHAR , packageName VARCHAR , appStatus INTEGER , portalType INTEGER)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX AppCacheDataAID on AppCacheData (appId)";
	}
}
