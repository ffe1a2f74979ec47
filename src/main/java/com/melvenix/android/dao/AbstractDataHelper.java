/*
 * Base for per-table data helpers over a ContentProvider. Subclasses supply the table Uri and the
 * typed operations. The protected helpers send every read and write through the ContentResolver at
 * that Uri, so the provider's change notifications reach any CursorLoader watching it. An optional
 * category narrows a helper to one kind of row, and getCurrentNetwork gives subclasses the current
 * network from RuntimeConfig.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.config.RuntimeConfig;

import java.util.List;

/**
 * 通过ContentProvider读写一张表的数据帮助类基类，T为表中一行对应的数据对象。
 * 子类给出表的ContentUri，写操作经ContentResolver完成，从而通知CursorLoader刷新。
 */
public abstract class AbstractDataHelper<T> {

    private final Context mContext;

    /** 数据分类（如动态的类别），没有分类时为null */
    protected String mCategory;

    public AbstractDataHelper(Context context) {
        mContext = context;
    }

    public AbstractDataHelper(Context context, String category) {
        mContext = context;
        mCategory = category;
    }

    public Context getContext() {
        return mContext;
    }

    public String getCategory() {
        return mCategory;
    }

    /**
     * 当前网络（工作圈），没有时为""
     */
    protected static String getCurrentNetwork() {
        String network = RuntimeConfig.getNetwork();
        return network == null ? "" : network;
    }

    protected abstract Uri getContentUri();

    public abstract T query(String id);

    public abstract void bulkInsert(List<T> list);

    public abstract int deleteAll();

    public abstract CursorLoader getCursorLoader();

    public abstract int update(T data);

    /**
     * 删除多余的数据，只保留count条
     */
    public abstract int deleteMore(int count);

    public abstract int delelteItem(T data);

    protected final Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mContext.getContentResolver().query(getContentUri(), projection, selection, selectionArgs, sortOrder);
    }

    protected final Uri insert(ContentValues values) {
        return mContext.getContentResolver().insert(getContentUri(), values);
    }

    protected final int bulkInsert(ContentValues[] values) {
        // A null or empty array returns 0 without calling the provider.
        if (values == null || values.length == 0) {
            return 0;
        }
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }

    protected final int update(ContentValues values, String where, String[] whereArgs) {
        return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
    }

    protected final int delete(String selection, String[] selectionArgs) {
        return mContext.getContentResolver().delete(getContentUri(), selection, selectionArgs);
    }

    /**
     * 删除selection选中的行中按sortOrder排在前count条之后的（deleteMore用）
     */
    protected final int deleteAllButFirst(int count, String tableName, String selection, String[] selectionArgs,
            String sortOrder) {
        // The selection appears twice in the final SQL, once outside and once inside the subquery,
        // so its arguments are passed twice. selectionArgs must therefore be an array, empty if
        // the selection has no placeholders.
        String[] args = new String[selectionArgs.length * 2];
        System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        System.arraycopy(selectionArgs, 0, args, selectionArgs.length, selectionArgs.length);
        // Example: selection "category=?" with args {"a"}, sortOrder "time DESC" and count 20
        // deletes rows where category=? AND _id NOT IN (SELECT _id FROM table WHERE category=?
        // ORDER BY time DESC LIMIT 20), with args {"a","a"}; this keeps the 20 newest rows. A
        // negative count becomes LIMIT 0 and removes every selected row.
        return delete(selection + " AND " + BaseColumns._ID + " NOT IN (SELECT " + BaseColumns._ID + " FROM "
                + tableName + " WHERE " + selection + " ORDER BY " + sortOrder + " LIMIT " + Math.max(count, 0)
                + ")", args);
    }
}
