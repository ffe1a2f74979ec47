/*
 * Stores Sign records for the current network in the sign table. Each record is serialized whole
 * as Gson JSON next to a few columns used only for filtering and sorting. Reads decode the JSON
 * column, so fields that have no column of their own survive a round trip. Every query filters by
 * network and sorts by datetime, newest first. insert replaces any record with the same id, while
 * bulkInsert appends rows as they come.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.melvenix.android.domain.Sign;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户在当前工作圈的签到（sign）记录，最新的在前；
 * 离线时保存的记录会做标记。Sign整体存为json。
 */
public class SignDaoHelper extends BaseDao<Sign> {

    public static final class SignDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "sign";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        public static final String DATETIME = "datetime";
        public static final String OFFLINE = "offline";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(DATETIME, SQLiteTable.INTEGER)
                .addColumn(OFFLINE, SQLiteTable.INTEGER)
                .addColumn(JSON, SQLiteTable.TEXT);

        private SignDBInfo() {
        }
    }

    /**
     * Bound to network() in each query and delete, so records of other networks are never touched.
     */
    private static final String NETWORK_SELECTION = SignDBInfo.NETWORK + "=?";
    private static final String ORDER = SignDBInfo.DATETIME + " DESC";

    /**
     * The category goes unchanged to BaseDao.
     */
    public SignDaoHelper(String category) {
        super(category);
    }

    private String network() {
        // A null mNetwork becomes "", so the bound argument is never null and rows saved without a
        // network are still found.
        return mNetwork == null ? "" : mNetwork;
    }

    private ContentValues getContentValues(Sign sign) {
        ContentValues values = new ContentValues();
        values.put(SignDBInfo.NETWORK, network());
        values.put(SignDBInfo.ID, sign.id);
        values.put(SignDBInfo.DATETIME, sign.datetime);
        // Stored as 1 or 0 so that queryByOfflineSign can match OFFLINE=1.
        values.put(SignDBInfo.OFFLINE, sign.isOffLine ? 1 : 0);
        values.put(SignDBInfo.JSON, new Gson().toJson(sign));
        return values;
    }

    private static final CursorRowReader<Sign> ROW_READER = new CursorRowReader<Sign>() {
        @Override
        protected Sign readRow(Cursor cursor) {
            // The record comes only from JSON; the id, datetime and offline columns are not read
            // back.
            return new Gson().fromJson(cursor.getString(cursor.getColumnIndex(SignDBInfo.JSON)), Sign.class);
        }
    };

    private List<Sign> queryList(String selection, String[] args) {
        // ORDER sorts by datetime descending, so index 0 of the result is the newest match.
        return ROW_READER.readAllRows(query(SignDBInfo.TABLE_NAME, null, selection, args, ORDER));
    }

    @Override
    public Sign query(String id) {
        List<Sign> list = queryList(NETWORK_SELECTION + " AND " + SignDBInfo.ID + "=?", new String[]{network(), id});
        // If several rows share the id, the one with the latest datetime is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Sign> queryAll() {
        return queryList(NETWORK_SELECTION, new String[]{network()});
    }

    /** 网络异常时保存在本地、尚未发送的签到 */
    public List<Sign> queryByOfflineSign() {
        return queryList(NETWORK_SELECTION + " AND " + SignDBInfo.OFFLINE + "=1", new String[]{network()});
    }

    /** 保存签到；同id的会被替换 */
    public void insert(Sign sign) {
        // Deleting first leaves at most one row per id in this network after each insert.
        deleteSign(sign.id);
        insert(SignDBInfo.TABLE_NAME, getContentValues(sign));
    }

    @Override
    public void bulkInsert(List<Sign> list) {
        // Returns early so that an empty or null list never reaches the database.
        if (list == null || list.isEmpty()) {
            return;
        }
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Sign sign : list) {
            if (sign != null) { // 签到页面的列表用null表示空列表项
                values.add(getContentValues(sign));
            }
        }
        // One call writes all non-null items; unlike insert, no existing row is deleted first.
        bulkInsert(SignDBInfo.TABLE_NAME, values.toArray(new ContentValues[0]));
    }

    public int deleteSign(String id) {
        // Returns the number of rows removed, or 0 when the id is not stored.
        return delete(SignDBInfo.TABLE_NAME, NETWORK_SELECTION + " AND " + SignDBInfo.ID + "=?",
                new String[]{network(), id});
    }

    @Override
    public int deleteAll() {
        // Clears only the current network's records.
        return delete(SignDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{network()});
    }
}
