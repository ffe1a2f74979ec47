/*
 * Stores one inbox category's messages for the current network in the inbox table through the
 * provider at INBOX_CONTENT_URI. Every selection binds network and category, the category being
 * the enum constant's name handed to the superclass as mCategory, so each instance only sees its
 * own list. Writes build rows in getContentValues, reads come back through
 * InboxMessage.fromCursor, and lists are ordered by update_time, newest first. bulkInsert deletes
 * each message by id before inserting the batch, which makes it replace stored copies.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.google.gson.Gson;
import com.melvenix.android.data.InboxCategory;
import com.melvenix.android.domain.InboxMessage;

import java.util.List;

/**
 * 当前工作圈微博消息箱（InboxCategory）某个列表的消息，最新的在前，
 * 经MelvenixProvider读写。消息整体存为json（由InboxMessage.fromCursor读取）。
 */
public class InboxDataHelper extends AbstractDataHelper<InboxMessage> {

    public static final class InboxDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "inbox";
        public static final String NETWORK = "network";
        public static final String CATEGORY = "category";
        public static final String ID = "id";
        public static final String UPDATE_TIME = "update_time";
        public static final String UNREAD = "unread";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(CATEGORY, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(UPDATE_TIME, SQLiteTable.INTEGER)
                .addColumn(UNREAD, SQLiteTable.INTEGER)
                .addColumn(JSON, SQLiteTable.TEXT);

        private InboxDBInfo() {
        }
    }

    private static final String SELECTION = InboxDBInfo.NETWORK + "=? AND " + InboxDBInfo.CATEGORY + "=?";
    private static final String ID_SELECTION = SELECTION + " AND " + InboxDBInfo.ID + "=?";
    /**
     * Shared by getCursorLoader and deleteMore, so what is shown and what is kept follow the same
     * order.
     */
    private static final String ORDER = InboxDBInfo.UPDATE_TIME + " DESC";

    private final String mNetwork;

    public InboxDataHelper(Context context, InboxCategory category) {
        // category.name() is the enum constant's declared name, so a constant named X is stored as
        // "X"; a null category throws a NullPointerException here.
        super(context, category.name());
        mNetwork = getCurrentNetwork();
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.INBOX_CONTENT_URI;
    }

    private ContentValues getContentValues(InboxMessage message) {
        ContentValues values = new ContentValues();
        values.put(InboxDBInfo.NETWORK, mNetwork);
        values.put(InboxDBInfo.CATEGORY, mCategory);
        values.put(InboxDBInfo.ID, message.getId());
        // Stored as the millisecond value from getTime(), with unread as 1 or 0, so both can be
        // compared in SQL; getUpdateTime() must not return null.
        values.put(InboxDBInfo.UPDATE_TIME, message.getUpdateTime().getTime());
        values.put(InboxDBInfo.UNREAD, message.isUnRead() ? 1 : 0);
        values.put(InboxDBInfo.JSON, new Gson().toJson(message));
        return values;
    }

    private static final CursorRowReader<InboxMessage> ROW_READER = new CursorRowReader<InboxMessage>() {
        @Override
        protected InboxMessage readRow(Cursor cursor) {
            return InboxMessage.fromCursor(cursor);
        }
    };

    @Override
    public InboxMessage query(String id) {
        // readFirstRow closes the cursor and gives null when the id is not stored for this network
        // and category.
        return ROW_READER.readFirstRow(query(null, ID_SELECTION, new String[]{mNetwork, mCategory, id}, null));
    }

    /** 已存的消息会被替换 */
    @Override
    public void bulkInsert(List<InboxMessage> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each stored copy is deleted before the batch is written, so the result holds one row
            // per message. Two entries with the same id in one list both survive, because both
            // deletes run before the insert.
            delelteItem(list.get(i));
            values[i] = getContentValues(list.get(i));
        }
        bulkInsert(values);
    }

    @Override
    public int deleteAll() {
        // Clears only this category within this network.
        return delete(SELECTION, new String[]{mNetwork, mCategory});
    }

    @Override
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, SELECTION, new String[]{mNetwork, mCategory},
                ORDER);
    }

    @Override
    public int update(InboxMessage message) {
        // Rewrites the full row found by message id within this network and category.
        return update(getContentValues(message), ID_SELECTION, new String[]{mNetwork, mCategory, message.getId()});
    }

    @Override
    public int deleteMore(int count) {
        // The same newest-first ORDER decides which rows count as first.
        return deleteAllButFirst(count, InboxDBInfo.TABLE_NAME, SELECTION, new String[]{mNetwork, mCategory}, ORDER);
    }

    @Override
    public int delelteItem(InboxMessage message) {
        return delete(ID_SELECTION, new String[]{mNetwork, mCategory, message.getId()});
    }
}
