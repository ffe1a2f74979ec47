/*
 * Saves sign requests for the current network in sign_offline as Gson JSON, each tagged with the
 * day it was saved. insert removes any row with the same id and stamps today's date, so one row
 * per id remains. queryAllByDate matches that stamp as text. Reads come back in _id order, which
 * is insertion order.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.melvenix.android.domain.DataSignInfoOffLine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 因无网络而失败的签到请求（DataSignInfoOffLine），保存以便
 * 重新发送；每条都记下保存当天的日期。整体存为json。
 */
public class SignOfflineDaoHelper extends BaseDao<DataSignInfoOffLine> {

    public static final class SignOfflineDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "sign_offline";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        /** yyyyMMdd */
        public static final String SAVE_DAY = "save_day";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(SAVE_DAY, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private SignOfflineDBInfo() {
        }
    }

    private static final String NETWORK_SELECTION = SignOfflineDBInfo.NETWORK + "=?";
    /**
     * Narrows NETWORK_SELECTION to one id; query and deleteSign share it.
     */
    private static final String ID_SELECTION = NETWORK_SELECTION + " AND " + SignOfflineDBInfo.ID + "=?";

    public SignOfflineDaoHelper(String category) {
        super(category);
    }

    private String network() {
        // Null becomes "" so the argument bound to network=? is never null.
        return mNetwork == null ? "" : mNetwork;
    }

    private static String day(Date date) {
        // Builds a new formatter on each call. Locale.US keeps the digits ASCII, giving an
        // eight-digit year-month-day string that insert and queryAllByDate compare exactly.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    private static final CursorRowReader<DataSignInfoOffLine> ROW_READER = new CursorRowReader<DataSignInfoOffLine>() {
        @Override
        protected DataSignInfoOffLine readRow(Cursor cursor) {
            // Only the JSON column is read back; the id and save_day columns serve filtering.
            return new Gson().fromJson(cursor.getString(cursor.getColumnIndex(SignOfflineDBInfo.JSON)),
                    DataSignInfoOffLine.class);
        }
    };

    private List<DataSignInfoOffLine> queryList(String selection, String[] args) {
        return ROW_READER.readAllRows(
                query(SignOfflineDBInfo.TABLE_NAME, null, selection, args, BaseColumns._ID + " ASC"));
    }

    @Override
    public DataSignInfoOffLine query(String id) {
        List<DataSignInfoOffLine> list = queryList(ID_SELECTION, new String[]{network(), id});
        // The id selection, together with delete-before-insert, leaves at most one match.
        return list.isEmpty() ? null : list.get(0);
    }

    /** date当天保存的离线签到 */
    public List<DataSignInfoOffLine> queryAllByDate(Date date) {
        // Time of day is ignored: any Date on the same calendar day in the default time zone gives
        // the same key.
        return queryList(NETWORK_SELECTION + " AND " + SignOfflineDBInfo.SAVE_DAY + "=?",
                new String[]{network(), day(date)});
    }

    /** 保存离线签到（记为今天）；同id的会被替换 */
    public void insert(DataSignInfoOffLine data) {
        // String.valueOf turns the id, whatever its type, into the text that ID_SELECTION
        // compares.
        String id = String.valueOf(data.id);
        deleteSign(id);
        ContentValues values = new ContentValues();
        values.put(SignOfflineDBInfo.NETWORK, network());
        values.put(SignOfflineDBInfo.ID, id);
        // The day is taken at save time, not from the data itself.
        values.put(SignOfflineDBInfo.SAVE_DAY, day(new Date()));
        values.put(SignOfflineDBInfo.JSON, new Gson().toJson(data));
        insert(SignOfflineDBInfo.TABLE_NAME, values);
    }

    @Override
    public void bulkInsert(List<DataSignInfoOffLine> list) {
        for (DataSignInfoOffLine data : list) {
            // Each item gets today's date and replaces any stored item with the same id.
            insert(data);
        }
    }

    public int deleteSign(String id) {
        // Returns the number of rows deleted.
        return delete(SignOfflineDBInfo.TABLE_NAME, ID_SELECTION, new String[]{network(), id});
    }

    @Override
    public int deleteAll() {
        // Clears only the current network's rows.
        return delete(SignOfflineDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{network()});
    }
}
