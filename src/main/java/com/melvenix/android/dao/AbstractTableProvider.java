/*
 * Shared base of the table providers. Subclasses map each Uri to a table name and run operations
 * on their own database, while these helpers attach change notification. queryTable registers the
 * cursor on its Uri. notifyInserted and notifyIfChanged call notifyChange on that Uri only when a
 * write actually affected rows, which makes registered cursors and loaders reload.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * BaseProvider与XTBaseProvider共用的部分：子类把Uri映射到表名，在各自的数据库上读写，
 * 写操作后通知该Uri的观察者，CursorLoader据此刷新。
 */
public abstract class AbstractTableProvider extends ContentProvider {

    /**
     * @return Uri对应的表名
     */
    protected abstract String matchTable(Uri uri);

    @Override
    public boolean onCreate() {
        // Nothing is opened here; subclasses get their database when an operation runs.
        return true;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * 查询Uri对应的表table，结果在该Uri变化时刷新
     */
    protected final Cursor queryTable(String table, SQLiteDatabase db, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * 在一个事务中逐行插入
     *
     * @return 插入成功的行数
     */
    protected static int insertAll(SQLiteDatabase db, String table, ContentValues[] values) {
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                // SQLiteDatabase.insert returns -1 for a failed row, which is skipped rather than
                // aborting the loop. The transaction still commits the rows that succeeded, and an
                // empty array returns 0.
                if (db.insert(table, null, v) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * 插入成功（rowId不小于0）时通知
     *
     * @return 新行的Uri，失败时为null
     */
    protected final Uri notifyInserted(Uri uri, long rowId) {
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * 有行改变时通知
     *
     * @return count
     */
    protected final int notifyIfChanged(Uri uri, int count) {
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
