/*
 * Base class for table DAOs. Subclasses supply typed query, bulk insert and delete-all, and build
 * them on the shared helpers here. Each helper takes MelvenixDbBuilder.DBLock and fetches the
 * database from the shared helper, so calls from different threads run one at a time. Insert, bulk
 * insert, delete and update each run inside their own transaction.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.melvenix.android.config.RuntimeConfig;

import java.util.List;

public abstract class BaseDao<T> {

	protected String mCategory;
	/**
	 * The network is read once, when the DAO is constructed, so a later change is not seen by this
	 * instance.
	 */
	protected String mNetwork = RuntimeConfig.getNetwork();
	
	
	private static final String TAG = "BaseDao";
	
	public BaseDao(String category) {
		mCategory = category;
	}
	
	abstract public T query(String orderBy);
	abstract public void bulkInsert(List<T> list);
	abstract public int deleteAll();
	
	/**
	 * The lock covers only building the query. The returned cursor is read after the lock is
	 * released, and the caller owns it and must close it.
	 */
	public Cursor query(String tableName, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(tableName);

			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getReadableDatabase();

			Cursor ret = qb.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			return ret;
		}
	}
	
	/**
	 * Same as the query above, with a LIMIT clause passed through as text, for example "20".
	 */
	public Cursor query(String tableName, String[] projection, String selection,
			String[] selectionArgs, String sortOrder,String limit) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(tableName);

			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getReadableDatabase();

			Cursor ret = qb.query(db, projection, selection, selectionArgs,
					null, null, sortOrder,limit);
			return ret;
		}
	}

	public long insert(String tableName, ContentValues values)
			throws SQLException {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getWritableDatabase();
			// SQLiteDatabase.insert returns the new row id, or -1 on failure. If an exception was
			// caught, count stays 0, and both cases lead to the SQLException below.
			long count = 0;
			db.beginTransaction();
			try {
				count = db.insert(tableName, null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// failure is reported by the row id check below
			} finally {
				db.endTransaction();
			}
			if (count > 0) {
				return count;
			} else {
				throw new SQLException("Failed to insert row into " + tableName);
			}

		}
	}

	public int bulkInsert(String tableName, ContentValues[] valuesArray) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getWritableDatabase();
			db.beginTransaction();
			try {
				
				// CONFLICT_IGNORE skips a row that breaks a constraint instead of aborting the
				// whole batch.
				for (ContentValues values : valuesArray) {
					db.insertWithOnConflict(tableName,
							BaseColumns._ID, values,
							SQLiteDatabase.CONFLICT_IGNORE);
				}
				db.setTransactionSuccessful();
				
				// The count is the number of inputs, including any rows skipped as conflicts. The
				// finally block still runs and commits the transaction.
				return valuesArray.length;
			} catch (Exception e) {
				// fall through to the exception below
			} finally {
				db.endTransaction();
			}
			// This is reached only after an exception. The transaction was never marked
			// successful, so endTransaction rolls back every row in the batch.
			throw new SQLException("Failed to insert row into " + tableName);

		}
	}

	public int delete(String tableName, String selection,
			String[] selectionArgs) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getWritableDatabase();
			int count=0;
			db.beginTransaction();
			try {
				// With no catch here, an exception propagates after the finally block rolls the
				// transaction back.
				count = db.delete(tableName, selection, selectionArgs);
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
			}
			return count;
		}
	}

	public int update(String tableName, ContentValues values, String selection,
			String[] selectionArgs) {

		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getWritableDatabase();
			int count = 0;
			db.beginTransaction();
			try {
				// Returns the number of rows changed; 0 means the selection matched no row.
				count = db.update(tableName, values, selection, selectionArgs);
				db.setTransactionSuccessful();

			} finally {
				db.endTransaction();
			}
			return count;
		}
	}
}
