package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * melvenix.db（MelvenixDbBuilder）的ContentProvider基类：子类注册路径并把Uri映射到表名。
 * 写操作后通知该Uri的观察者，CursorLoader据此刷新。
 */
public abstract class BaseProvider extends ContentProvider {

    public static final String AUTHORITY = "com.melvenix.client.provider";

    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static void addURI(String path, int code) {
        sUriMatcher.addURI(AUTHORITY, path, code);
    }

    /**
     * @return Uri对应的表名
     */
    protected abstract String matchTable(Uri uri);

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase getDatabase(boolean write) {
        return write ? MelvenixDbBuilder.getDBHelper().getWritableDatabase()
                : MelvenixDbBuilder.getDBHelper().getReadableDatabase();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(matchTable(uri));
            Cursor cursor = qb.query(getDatabase(false), projection, selection, selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId;
        synchronized (MelvenixDbBuilder.DBLock) {
            rowId = getDatabase(true).insert(matchTable(uri), null, values);
        }
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteDatabase db = getDatabase(true);
            String table = matchTable(uri);
            db.beginTransaction();
            try {
                for (ContentValues v : values) {
                    if (db.insert(table, null, v) >= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        synchronized (MelvenixDbBuilder.DBLock) {
            count = getDatabase(true).delete(matchTable(uri), selection, selectionArgs);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        synchronized (MelvenixDbBuilder.DBLock) {
            count = getDatabase(true).update(matchTable(uri), values, selection, selectionArgs);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
