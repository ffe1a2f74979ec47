/*
 * Caches each person's contact entries in a SQLite table keyed by personId. insertOrUpdate swaps
 * in a person's whole set of rows inside one transaction, and loadContactsByPersonId reads them
 * back in the order they were inserted. Both methods get the database from StoreManager.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Contact;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 人员的联系方式（手机、电话、邮箱等）
 */
public class ContactTypeCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance: the schema methods read no row data, so any instance yields the same table
	 * definition.
	 */
	public static final ContactTypeCacheItem DUMY = new ContactTypeCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE ContactTypeCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , personId VARCHAR NOT NULL , type INTEGER NOT NULL DEFAULT 0 , text VARCHAR , value VARCHAR)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE INDEX ContactTypeCacheItemPID on ContactTypeCacheItem (personId)";
	}

	/**
	 * 用新的联系方式替换该人员已缓存的联系方式；列表为空时保留原有缓存
	 */
	public static void insertOrUpdate(String personId, List<Contact> contacts) {
		// A blank personId returns before the database is opened, just like a null or empty list.
		if (StringUtils.isBlank(personId) || contacts == null || contacts.isEmpty()) {
			return;
		}
		SQLiteDatabase db = StoreManager.getInstance().getDb();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction. If any insert throws, the catch
			// only logs it, and endTransaction without setTransactionSuccessful rolls the delete
			// back too, so the old rows stay.
			db.delete("ContactTypeCacheItem", "personId=?", new String[] { personId });
			for (Contact c : contacts) {
				ContentValues values = new ContentValues();
				values.put("personId", personId);
				values.put("type", c.type);
				values.put("text", StringUtils.emptyIfNull(c.text));
				values.put("value", StringUtils.emptyIfNull(c.value));
				db.insert("ContactTypeCacheItem", "", values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e("ContactTypeCacheItem-->insertOrUpdate", e.getMessage() + "");
		} finally {
			db.endTransaction();
		}
	}

	public static List<Contact> loadContactsByPersonId(String personId) {
		List<Contact> rtn = new LinkedList<Contact>();
		if (StringUtils.isBlank(personId)) {
			return rtn;
		}
		Cursor cursor = null;
		try {
			// Sorting by the autoincrement id returns the entries in the order insertOrUpdate
			// inserted them.
			cursor = StoreManager.getInstance().getDb().query("ContactTypeCacheItem",
					new String[] { "type", "text", "value" }, "personId=?", new String[] { personId }, null, null, "id asc");
			// moveToFirst followed by exactly getCount moveToNext steps visits each row once; with
			// zero rows the loop body never runs.
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			for (int i = 0; i < numRows; i++) {
				Contact c = new Contact();
				c.type = cursor.getInt(cursor.getColumnIndex("type"));
				c.text = cursor.getString(cursor.getColumnIndex("text"));
				c.value = cursor.getString(cursor.getColumnIndex("value"));
				rtn.add(c);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// On failure the exception is logged and the rows read so far are still returned, so
			// callers can get a partial list.
			LogUtil.v("ContactTypeCacheItem", e.getMessage(), e);
		} finally {
			// The cursor is closed here on every path, including after an exception.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}
}
