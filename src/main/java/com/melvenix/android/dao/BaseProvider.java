/*
 * ContentProvider base over the melvenix.db database from MelvenixDbBuilder. Subclasses register
 * their paths with addURI and resolve each Uri to a table through matchTable. Every operation
 * makes its database call while holding MelvenixDbBuilder.DBLock, then sends the change
 * notification after the lock is released.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * melvenix.db（MelvenixDbBuilder）的ContentProvider基类：子类注册路径并把Uri映射到表名。
 * 写操作后通知该Uri的观察者，CursorLoader据此刷新。
 */
public abstract class BaseProvider extends AbstractTableProvider {

    public static final String AUTHORITY = "com.melvenix.client.provider";

    /**
     * The matcher is static, so all subclasses share one table of paths under the single
     * AUTHORITY.
     */
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static void addURI(String path, int code) {
        sUriMatcher.addURI(AUTHORITY, path, code);
    }

    private SQLiteDatabase getDatabase(boolean write) {
        // Reads use the readable database and writes use the writable one; both come from the same
        // helper.
        return write ? MelvenixDbBuilder.getDBHelper().getWritableDatabase()
                : MelvenixDbBuilder.getDBHelper().getReadableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (MelvenixDbBuilder.DBLock) {
            // The lock covers only this call; the caller uses the returned cursor after the lock
            // is released.
            return queryTable(matchTable(uri), getDatabase(false), uri, projection, selection, selectionArgs,
                    sortOrder);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId;
        synchronized (MelvenixDbBuilder.DBLock) {
            rowId = getDatabase(true).insert(matchTable(uri), null, values);
        }
        // Notification is sent outside the lock, and only when the insert produced a row.
        return notifyInserted(uri, rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count;
        synchronized (MelvenixDbBuilder.DBLock) {
            count = insertAll(getDatabase(true), matchTable(uri), values);
        }
        return notifyIfChanged(uri, count);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        synchronized (MelvenixDbBuilder.DBLock) {
            count = getDatabase(true).delete(matchTable(uri), selection, selectionArgs);
        }
        return notifyIfChanged(uri, count);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        synchronized (MelvenixDbBuilder.DBLock) {
            count = getDatabase(true).update(matchTable(uri), values, selection, selectionArgs);
        }
        return notifyIfChanged(uri, count);
    }
}
