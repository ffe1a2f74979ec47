/*
 * Serves the provider's query, insert, bulk insert, delete and update calls by resolving each Uri
 * to a table name with matchTable and running the call on StoreManager's database. Reads use the
 * read-only handle and writes use StoreManager.db(). Each write passes its result through a notify
 * helper before returning it.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.dornemex.eas.eclite.commons.store.StoreManager;

/**
 * 讯通数据库（StoreManager的xt库）的ContentProvider基类：子类注册路径并把Uri映射到存储项的表名。
 * 写操作后通知该Uri的观察者，CursorLoader据此刷新。
 */
public abstract class XTBaseProvider extends AbstractTableProvider {

    public static final String AUTHORITY = "com.melvenix.client.xtprovider";

    /**
     * Static, so every subclass registers into this one matcher, and their paths and codes must
     * not clash.
     */
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static void addURI(String path, int code) {
        sUriMatcher.addURI(AUTHORITY, path, code);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return queryTable(matchTable(uri), StoreManager.getInstance().getReadOnlyDb(), uri, projection, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id from SQLite goes to notifyInserted, and its return value is the Uri handed
        // back.
        return notifyInserted(uri, StoreManager.db().insert(matchTable(uri), null, values));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return notifyIfChanged(uri, insertAll(StoreManager.db(), matchTable(uri), values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return notifyIfChanged(uri, StoreManager.db().delete(matchTable(uri), selection, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return notifyIfChanged(uri, StoreManager.db().update(matchTable(uri), values, selection, selectionArgs));
    }
}
