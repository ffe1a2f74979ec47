/*
 * Stores vote options one row per option, keyed by network, vote id and option id, with the
 * content text and an integer count in their own columns instead of JSON. Reads go through a
 * shared row reader and always order by _ID, so options come back in the order they were inserted.
 * Saving a batch first removes the stored options of each vote that appears in it, then inserts
 * the whole batch at once.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.melvenix.android.domain.VoteItem;

import java.util.List;

/**
 * VoteDaoHelper所存投票的选项，按顺序保存。
 */
public class VoteItemDaoHelper extends BaseDao<VoteItem> {

    public static final class VoteItemDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "vote_item";
        public static final String NETWORK = "network";
        public static final String VOTE_ID = "vote_id";
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT = "content";
        public static final String COUNT = "count";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(VOTE_ID, SQLiteTable.TEXT)
                .addColumn(ITEM_ID, SQLiteTable.TEXT)
                .addColumn(CONTENT, SQLiteTable.TEXT)
                .addColumn(COUNT, SQLiteTable.INTEGER);

        private VoteItemDBInfo() {
        }
    }

    private static final String NETWORK_SELECTION = VoteItemDBInfo.NETWORK + "=?";
    /**
     * Extends the network filter, so the arguments are bound as network, then vote id.
     */
    private static final String VOTE_SELECTION = NETWORK_SELECTION + " AND " + VoteItemDBInfo.VOTE_ID + "=?";

    public VoteItemDaoHelper(String category) {
        super(category);
    }

    private String network() {
        return mNetwork == null ? "" : mNetwork;
    }

    private static final CursorRowReader<VoteItem> ROW_READER = new CursorRowReader<VoteItem>() {
        @Override
        protected VoteItem readRow(Cursor cursor) {
            // Fields are read by column name, so the column order of the table does not matter;
            // the network column is not read back.
            VoteItem item = new VoteItem();
            item.voteId = cursor.getString(cursor.getColumnIndex(VoteItemDBInfo.VOTE_ID));
            item.id = cursor.getString(cursor.getColumnIndex(VoteItemDBInfo.ITEM_ID));
            item.content = cursor.getString(cursor.getColumnIndex(VoteItemDBInfo.CONTENT));
            item.count = cursor.getInt(cursor.getColumnIndex(VoteItemDBInfo.COUNT));
            return item;
        }
    };

    private List<VoteItem> queryList(String selection, String[] args) {
        return ROW_READER.readAllRows(
                query(VoteItemDBInfo.TABLE_NAME, null, selection, args, BaseColumns._ID + " ASC"));
    }

    @Override
    public VoteItem query(String itemId) {
        // Option ids are matched within the network only, not within a vote, so if two votes share
        // an option id the earliest inserted row is returned.
        List<VoteItem> list = queryList(NETWORK_SELECTION + " AND " + VoteItemDBInfo.ITEM_ID + "=?",
                new String[]{network(), itemId});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<VoteItem> queryByVoteId(String voteId) {
        return queryList(VOTE_SELECTION, new String[]{network(), voteId});
    }

    /** 传入的选项替换其所属投票已存的选项 */
    @Override
    public void bulkInsert(List<VoteItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            VoteItem item = list.get(i);
            // All deletes run before the single insert at the end, so options of the same vote in
            // one list do not erase each other: with v1/a and v1/b, the delete for v1 runs twice
            // and then both rows are inserted.
            delete(VoteItemDBInfo.TABLE_NAME, VOTE_SELECTION, new String[]{network(), item.voteId});
            values[i] = new ContentValues();
            values[i].put(VoteItemDBInfo.NETWORK, network());
            values[i].put(VoteItemDBInfo.VOTE_ID, item.voteId);
            values[i].put(VoteItemDBInfo.ITEM_ID, item.id);
            values[i].put(VoteItemDBInfo.CONTENT, item.content);
            values[i].put(VoteItemDBInfo.COUNT, item.count);
        }
        bulkInsert(VoteItemDBInfo.TABLE_NAME, values);
    }

    @Override
    public int deleteAll() {
        // Clears the options of every vote in the current network.
        return delete(VoteItemDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{network()});
    }
}
