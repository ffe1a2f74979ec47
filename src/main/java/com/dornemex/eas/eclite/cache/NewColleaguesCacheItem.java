/*
 * Records new colleagues by personId with an update time. insertOrUpdate writes a row as an upsert
 * against the unique personId index.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * 新加入的同事（人员增量更新时标记为newCoworker的人员及其更新时间）
 */
public class NewColleaguesCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	public static final NewColleaguesCacheItem DUMY = new NewColleaguesCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE NewColleaguesCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , personId VARCHAR NOT NULL , updateTime VARCHAR)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX NewColleaguesCacheItemPID on NewColleaguesCacheItem (personId)";
	}

	/**
	 * @param values 至少包含personId
	 */
	public static void insertOrUpdate(ContentValues values) {
		// Without a personId there is no key to match, so nothing is written.
		String personId = values.getAsString("personId");
		if (personId == null) {
			return;
		}
		try {
			// The update is tried first; it rewrites every key in values for the matching
			// personId, so each key must be a column of the table.
			int updatedCount = StoreManager.getInstance().getDb()
					.update("NewColleaguesCacheItem", values, "personId=?", new String[] { personId });
			if (updatedCount == 0) {
				// A count of 0 means no row exists yet for this person, so the same values are
				// inserted.
				StoreManager.getInstance().getDb().insert("NewColleaguesCacheItem", "", values);
			}
		} catch (Exception e) {
			// Update and insert failures are only logged, and the method returns normally.
			LogUtil.e("NewColleaguesCacheItem-->insertOrUpdate", e.getMessage() + "");
		}
	}
}
