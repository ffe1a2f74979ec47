/*
 * Caches public-account profiles in a local SQLite table keyed by personId. Writes turn a
 * PersonDetail into ContentValues, and reads turn a row back into a PersonDetail.
 * getPersonDetail(String) queries the selector columns and passes the positioned cursor to the
 * private row mapper. insertOrUpdate, update and changeSubscribe write rows. insertOrUpdate also
 * writes canUnsubscribe into PersonCacheItem within one transaction. Every method uses the
 * database from StoreManager, and the unique index from getPostCreatSQL allows at most one row per
 * personId.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import org.json.JSONArray;

public class PublicAccountCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance passed to StoreManager.deleteAll in deleteAll so it knows which store's rows
	 * to remove.
	 */
	public static final PublicAccountCacheItem DUMY = new PublicAccountCacheItem();

	/**
	 * Columns fetched by getPersonDetail(String). Every column the row mapper reads by name must
	 * be listed here, or getColumnIndex returns -1 and the read fails.
	 */
	private static String[] selectors = new String[] { "id", "personId", "name",
			"photoId", "photoUrl", "hasOpened", "subscribe", "manager", "fold", "reply",
			"canUnsubscribe", "menu", "note", "share" };

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE PublicAccountCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , personId VARCHAR NOT NULL , name VARCHAR ,share INTEGER NOT NULL DEFAULT 1 ,photoId VARCHAR ,photoUrl VARCHAR ,hasOpened INTEGER ,subscribe INTEGER NOT NULL DEFAULT 1 ,fold INTEGER NOT NULL DEFAULT 0 ,reply INTEGER NOT NULL DEFAULT 0 ,canUnsubscribe INTEGER NOT NULL DEFAULT 0 ,menu VARCHAR ,manager INTEGER NOT NULL DEFAULT 0 ,note VARCHAR)";
	}

	@Override
	public String getPostCreatSQL() {
		// Because of this unique index, a second insert for the same personId fails, which is why
		// insertOrUpdate tries an update first.
		return "CREATE UNIQUE INDEX PublicAccountCacheItemPID on PublicAccountCacheItem (personid)";
	}
	
	/**
	 * Maps the cursor's current row, so the caller must already have moved the cursor onto a row.
	 * The menu column holds a JSON array text whose elements are parsed one by one into XtMenu
	 * items, while menuStr keeps the raw text.
	 */
	private static PersonDetail getPersonDetail(Cursor cursor) {
		PersonDetail p_a = new PersonDetail();
		p_a.id = cursor.getString(cursor.getColumnIndex("personId"));
		p_a.name = cursor.getString(cursor.getColumnIndex("name"));
		p_a.photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
		p_a.photoId = cursor.getString(cursor.getColumnIndex("photoId"));
		p_a.hasOpened = cursor.getInt(cursor.getColumnIndex("hasOpened"));
		p_a.subscribe = cursor.getInt(cursor.getColumnIndex("subscribe"));
		p_a.share = cursor.getInt(cursor.getColumnIndex("share"));
		p_a.fold = cursor.getInt(cursor.getColumnIndex("fold"));
		p_a.manager = cursor.getInt(cursor.getColumnIndex("manager"));
		p_a.reply = cursor.getInt(cursor.getColumnIndex("reply"));
		p_a.canUnsubscribe = cursor.getInt(cursor.getColumnIndex("canUnsubscribe"));
		p_a.note = cursor.getString(cursor.getColumnIndex("note"));
		p_a.menuStr = cursor.getString(cursor.getColumnIndex("menu"));
		// If a menu element fails to parse, the items added before it stay in the list and the
		// rest are dropped without error.
		try{
			if (p_a.menuStr != null && !"".equals(p_a.menuStr)) {
				JSONArray jsonArr = new JSONArray(p_a.menuStr);
				for (int k = 0; k < jsonArr.length(); k++) {
					p_a.menu.add(XtMenu.parse(jsonArr.getJSONObject(k)));
				}
			}
		} catch (Exception e){
			// 菜单解析失败时忽略
		}
		return p_a;
	}

	/**
	 * Returns null when no row matches or the query throws. Only the first row is mapped, and the
	 * unique index allows at most one.
	 */
	public static PersonDetail getPersonDetail(String personid) {
		PersonDetail pda = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("PublicAccountCacheItem", selectors, "personId=?",
							new String[] { personid }, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				pda = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PublicAccountCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return pda;
	}
	
	/**
	 * Updates the row for p.id and inserts one only if the update matched nothing. values_ carries
	 * just canUnsubscribe so that an existing PersonCacheItem row keeps its other columns. Errors
	 * are logged and not rethrown.
	 */
	public static void insertOrUpdate(PersonDetail p) {
		try {
			ContentValues values = new ContentValues();
			ContentValues values_ = new ContentValues();
			values.put("personId", StringUtils.emptyIfNull(p.id));
			values.put("name", StringUtils.emptyIfNull(p.name));
			values.put("photoId", StringUtils.emptyIfNull(p.photoId));
			values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));
			values.put("hasOpened", p.hasOpened);
			values.put("menu", StringUtils.emptyIfNull(p.menuStr));
			values.put("note", StringUtils.emptyIfNull(p.note));
			values.put("subscribe", p.subscribe);
			values.put("share", p.share);
			values.put("fold", p.fold);
			values.put("manager", p.manager);
			values.put("reply", p.reply);
			values.put("canUnsubscribe", p.canUnsubscribe);
			values_.put("canUnsubscribe", p.canUnsubscribe);

			// The writes to both tables commit only if setTransactionSuccessful is reached. Any
			// exception skips that call, so endTransaction rolls back both tables together.
			StoreManager.getInstance().getDb().beginTransaction();
			int updatedCount = StoreManager.getInstance().getDb().update("PublicAccountCacheItem", values, "personId=?",
					new String[] { p.id });
			//PersonCacheItem中也同步更新canUnsubscribe，不存在时插入
			int updateCount_ = StoreManager.getInstance().getDb().update("PersonCacheItem", values_, "personId=?",
					new String[] { p.id });
			// With no PersonCacheItem row for this person, the full public-account value set is
			// inserted there, not just canUnsubscribe.
			if (updateCount_ == 0) {
				StoreManager.getInstance().getDb().insert("PersonCacheItem", "", values);
			}
			if (updatedCount == 0) {
				// The inserted row takes p.id itself as its key, the same value the update
				// searched for.
				values.put("personId", p.id);
				StoreManager.getInstance().getDb().insert("PublicAccountCacheItem", "", values);
			}
			StoreManager.getInstance().getDb().setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e("PublicAccountCacheItem-->insertOrUpdate-->PersonDetail", e.getMessage() + "");
		} finally {
			StoreManager.getInstance().getDb().endTransaction();
		}
	}
	
	/**
	 * Writes the same columns as insertOrUpdate, but without a transaction and without touching
	 * PersonCacheItem. It does nothing when no row has this personId, and exceptions reach the
	 * caller.
	 */
	public static void update(PersonDetail p){
		ContentValues values = new ContentValues();
		values.put("personId", StringUtils.emptyIfNull(p.id));
		values.put("name", StringUtils.emptyIfNull(p.name));
		values.put("photoId", StringUtils.emptyIfNull(p.photoId));
		values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));
		values.put("hasOpened", p.hasOpened);
		values.put("menu", StringUtils.emptyIfNull(p.menuStr));
		values.put("note", StringUtils.emptyIfNull(p.note));
		values.put("subscribe", p.subscribe); 
		values.put("share", p.share);
		values.put("fold", p.fold);
		values.put("manager", p.manager);
		values.put("reply", p.reply);
		values.put("canUnsubscribe", p.canUnsubscribe);
		StoreManager.getInstance().getDb().update("PublicAccountCacheItem", values, "personId=?",
				new String[] { p.id });
	}

	/**
	 * Changes only the subscribe column of the matching row, passing both values as bound
	 * arguments.
	 */
	public static void changeSubscribe(PersonDetail p) {

		LogUtil.e("subscribe", p.subscribe + "===" + p.id);
		StoreManager.getInstance().getDb()
				.execSQL("update PublicAccountCacheItem set subscribe=? where personId=?",
						new Object[] { p.subscribe, p.id });
	}

	/**
	 * Any failure is printed and swallowed, so callers cannot tell whether the rows were removed.
	 */
	public static void deleteAll(){
		try {
			StoreManager.deleteAll(DUMY);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
