/*
 * Stores group membership as (groupId, personId) pairs. updateGroupParticipant swaps in a group's
 * full member list in one transaction and writes only the persons' ids.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.List;

/**
 * 群成员关系：一行一个（groupId, personId），人员详情在PersonCacheItem中
 */
public class ParticipantCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	public static final ParticipantCacheItem DUMY = new ParticipantCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE ParticipantCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , groupId VARCHAR NOT NULL , personId VARCHAR NOT NULL)";
	}

	@Override
	public String getPostCreatSQL() {
		// This composite index is not unique, so the same person passed twice gets two rows.
		return "CREATE INDEX ParticipantCacheItemGID on ParticipantCacheItem (groupId, personId)";
	}

	/**
	 * 用新的成员列表替换群的成员；列表为null时不处理
	 */
	public static void updateGroupParticipant(String groupId, List<PersonDetail> participants) {
		// A null list is ignored, but an empty list is not: it goes on to delete all of the
		// group's members.
		if (groupId == null || participants == null) {
			return;
		}
		SQLiteDatabase db = StoreManager.getInstance().getDb();
		db.beginTransaction();
		try {
			db.delete("ParticipantCacheItem", "groupId=?", new String[] { groupId });
			for (PersonDetail p : participants) {
				// Null entries and persons without an id are skipped, so the stored count can be
				// lower than the list size.
				if (p == null || p.id == null) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("groupId", groupId);
				values.put("personId", p.id);
				db.insert("ParticipantCacheItem", "", values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// A failed insert is logged, and the rollback keeps the group's previous members.
			LogUtil.e("ParticipantCacheItem-->updateGroupParticipant", e.getMessage() + "");
		} finally {
			db.endTransaction();
		}
	}
}
