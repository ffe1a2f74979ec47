/*
 * Caches each person's departments and job titles in a SQLite table keyed by personId.
 * insertOrUpdate replaces all of a person's rows in one transaction, and loadDepartmentsByPersonId
 * rebuilds Department objects from them in insertion order. Both go through the StoreManager
 * database.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Department;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 人员的部门及职务（含兼职）
 */
public class DepartmentTypeCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance: the schema methods read no row data, so any instance gives the same table
	 * definition.
	 */
	public static final DepartmentTypeCacheItem DUMY = new DepartmentTypeCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE DepartmentTypeCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , personId VARCHAR NOT NULL , departmentId VARCHAR , departmentName VARCHAR , jobTitle VARCHAR , departmentType INTEGER NOT NULL DEFAULT 0 , orgName VARCHAR , partnerType INTEGER NOT NULL DEFAULT 0)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE INDEX DepartmentTypeCacheItemPID on DepartmentTypeCacheItem (personId)";
	}

	/**
	 * 用新的部门列表替换该人员已缓存的部门；列表为空时保留原有缓存
	 */
	public static void insertOrUpdate(String personId, List<Department> depts) {
		// A blank personId is ignored in the same way as a null or empty list, and no database
		// call is made.
		if (StringUtils.isBlank(personId) || depts == null || depts.isEmpty()) {
			return;
		}
		SQLiteDatabase db = StoreManager.getInstance().getDb();
		db.beginTransaction();
		try {
			// Delete and inserts run as one transaction. An exception in any insert is logged by
			// the catch, and since setTransactionSuccessful was never reached, the delete is
			// undone and the previous rows remain.
			db.delete("DepartmentTypeCacheItem", "personId=?", new String[] { personId });
			for (Department d : depts) {
				ContentValues values = new ContentValues();
				values.put("personId", personId);
				values.put("departmentId", StringUtils.emptyIfNull(d.departmentId));
				values.put("departmentName", StringUtils.emptyIfNull(d.departmentName));
				values.put("jobTitle", StringUtils.emptyIfNull(d.jobTitle));
				// departmentType and partnerType are written as plain ints, so the NOT NULL
				// DEFAULT 0 on those columns only matters for rows inserted elsewhere.
				values.put("departmentType", d.departmentType);
				values.put("orgName", StringUtils.emptyIfNull(d.orgName));
				values.put("partnerType", d.partnerType);
				db.insert("DepartmentTypeCacheItem", "", values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e("DepartmentTypeCacheItem-->insertOrUpdate", e.getMessage() + "");
		} finally {
			db.endTransaction();
		}
	}

	public static List<Department> loadDepartmentsByPersonId(String personId) {
		List<Department> rtn = new LinkedList<Department>();
		if (StringUtils.isBlank(personId)) {
			return rtn;
		}
		Cursor cursor = null;
		try {
			// Sorting by the autoincrement id returns the departments in the order they were
			// inserted.
			cursor = StoreManager.getInstance().getDb().query("DepartmentTypeCacheItem",
					new String[] { "departmentId", "departmentName", "jobTitle", "departmentType", "orgName", "partnerType" }, "personId=?",
					new String[] { personId }, null, null, "id asc");
			// moveToFirst plus getCount moveToNext steps reads every row once; an empty result
			// leaves the list empty.
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			for (int i = 0; i < numRows; i++) {
				Department d = new Department();
				d.setDepartmentId(cursor.getString(cursor.getColumnIndex("departmentId")));
				d.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
				d.setJobTitle(cursor.getString(cursor.getColumnIndex("jobTitle")));
				d.setDepartmentType(cursor.getInt(cursor.getColumnIndex("departmentType")));
				// orgName and partnerType are assigned as fields, while the other four columns go
				// through setters.
				d.orgName = cursor.getString(cursor.getColumnIndex("orgName"));
				d.partnerType = cursor.getInt(cursor.getColumnIndex("partnerType"));
				rtn.add(d);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// A read failure is only logged; any departments already built are still returned.
			LogUtil.v("DepartmentTypeCacheItem", e.getMessage(), e);
		} finally {
			// Closing in finally releases the cursor whether or not the read loop threw.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}
}
