/*
 * Keeps one timeline of Status items per network and key value in status_timeline, and
 * getContentUri points AbstractDataHelper at MelvenixProvider's status URI. Every read, write and
 * delete builds its WHERE clause from selection() and args(), so the network captured in the
 * constructor and the key column always scope the rows. Subclasses can swap the key, order and
 * top-id columns through the protected hooks. Items are stored as GSON JSON plus indexed columns,
 * and fromCursor lays the send_status column over the decoded item. insertStatusToGetId saves a
 * locally written item under a local_ id; updateStatusById or updateSendStatusById later replace
 * or mark it.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.Status;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前工作圈某条时间线（StatusCategory）的动态，最新的在前，
 * 经MelvenixProvider读写。动态整体存为json。本机发出的动态先以本地id、
 * sendStatus 3（发送中）插入，之后替换为服务器返回的动态，或标记为2（失败）。
 */
public class StatusDataHelper extends AbstractDataHelper<Status> {

    public static final class StatusDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "status_timeline";
        public static final String NETWORK = "network";
        public static final String CATEGORY = "category";
        public static final String ID = "id";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATE_TIME = "updatetime";
        public static final String SEND_STATUS = "send_status";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(CATEGORY, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(CREATED_AT, SQLiteTable.INTEGER)
                .addColumn(UPDATE_TIME, SQLiteTable.INTEGER)
                .addColumn(SEND_STATUS, SQLiteTable.INTEGER)
                .addColumn(JSON, SQLiteTable.TEXT);

        private StatusDBInfo() {
        }
    }

    /** 本机写入、服务器尚不知道的动态所用id的前缀 */
    public static final String LOCAL_ID_PREFIX = "local_";

    /** 日期存为毫秒数，使json不受locale影响 */
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            // A null date is written as JSON null, and read below turns it back into null.
            if (value == null) {
                out.nullValue();
            } else {
                // For example, a Date 1500 ms after the epoch is written as the number 1500.
                out.value(value.getTime());
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Expects a number, matching what write produces.
            return new Date(in.nextLong());
        }
    }).create();

    /**
     * Read once from getCurrentNetwork in the constructor, so this instance does not see a later
     * network switch.
     */
    protected final String mNetwork;

    public StatusDataHelper(Context context, StatusCategory category) {
        // Uses the enum constant's name as the key value.
        this(context, category.name());
    }

    protected StatusDataHelper(Context context, String category) {
        super(context, category);
        mNetwork = getCurrentNetwork();
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.STATUS_CONTENT_URI;
    }

    protected String tableName() {
        return StatusDBInfo.TABLE_NAME;
    }

    /** 标识行所属时间线的列 */
    protected String keyColumn() {
        return StatusDBInfo.CATEGORY;
    }

    protected String keyValue() {
        return mCategory;
    }

    /** 时间线按此列排序，最新的在前 */
    protected String orderColumn() {
        return StatusDBInfo.CREATED_AT;
    }

    private String selection() {
        // Both placeholders are filled by args(), so the two methods must change together.
        return StatusDBInfo.NETWORK + "=? AND " + keyColumn() + "=?";
    }

    private String[] args(String... more) {
        // The first two slots are the network and the key value, followed by any extras; for
        // example, args("42") gives {mNetwork, key, "42"} for selection() plus " AND id=?".
        String[] args = new String[2 + more.length];
        args[0] = mNetwork;
        // A null key binds as "", matching how getContentValues stores it.
        args[1] = keyValue() == null ? "" : keyValue();
        System.arraycopy(more, 0, args, 2, more.length);
        return args;
    }

    private String orderBy() {
        return orderColumn() + " DESC";
    }

    public static Status fromCursor(Cursor cursor) {
        Status status = GSON.fromJson(cursor.getString(cursor.getColumnIndex(StatusDBInfo.JSON)), Status.class);
        // The column value overrides whatever sendStatus the JSON held.
        status.sendStatus = cursor.getInt(cursor.getColumnIndex(StatusDBInfo.SEND_STATUS));
        return status;
    }

    private ContentValues getContentValues(Status status) {
        ContentValues values = new ContentValues();
        values.put(StatusDBInfo.NETWORK, mNetwork);
        values.put(keyColumn(), keyValue() == null ? "" : keyValue());
        values.put(StatusDBInfo.ID, status.id);
        // A missing createdAt falls back to now, and a missing updateAt to the created value;
        // createdAt at 5000 ms with no updateAt stores 5000 in both columns.
        long created = status.createdAt == null ? System.currentTimeMillis() : status.createdAt.getTime();
        values.put(StatusDBInfo.CREATED_AT, created);
        values.put(StatusDBInfo.UPDATE_TIME, status.updateAt == null ? created : status.updateAt.getTime());
        values.put(StatusDBInfo.SEND_STATUS, status.sendStatus);
        // The whole item, including id and sendStatus, is kept in the JSON.
        values.put(StatusDBInfo.JSON, GSON.toJson(status));
        return values;
    }

    private static final CursorRowReader<Status> ROW_READER = new CursorRowReader<Status>() {
        @Override
        protected Status readRow(Cursor cursor) {
            return fromCursor(cursor);
        }
    };

    private List<Status> queryList(String selection, String[] args, String limit) {
        return ROW_READER.readAllRows(
                query(null, selection, args, orderBy() + (limit == null ? "" : " LIMIT " + limit)));
    }

    @Override
    public Status query(String id) {
        // If the id appears more than once, the row first in orderBy order is returned.
        List<Status> list = queryList(selection() + " AND " + StatusDBInfo.ID + "=?", args(id), "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** 时间线中最新的count条动态 */
    public List<Status> getListStatus(int count) {
        return queryList(selection(), args(), String.valueOf(count));
    }

    /**
     * @return 来自服务器的最新动态的排序值（即下次刷新的
     * since_id），没有时为""
     */
    public String getNetWorkTopStatusId() {
        // Rows with send_status 2 or 3 are skipped, so failed and still-sending items never supply
        // the value; rows with 0 or 1 qualify.
        Cursor cursor = query(new String[]{StatusDBInfo.ID, orderColumn()}, selection() + " AND "
                + StatusDBInfo.SEND_STATUS + "<2", args(), orderBy() + " LIMIT 1");
        // A null cursor is treated as an empty timeline.
        if (cursor == null) {
            return "";
        }
        try {
            // The cursor holds both the id and the order column, so topIdColumn may name either;
            // with no row the result is "".
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(topIdColumn())) : "";
        } finally {
            cursor.close();
        }
    }

    /** 该时间线作为since_id / max_id发送的列 */
    protected String topIdColumn() {
        return StatusDBInfo.ID;
    }

    /** 已存的动态会被替换 */
    @Override
    public void bulkInsert(List<Status> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Status status = list.get(i);
            // Each stored copy with the same id is deleted before the single batch insert below,
            // so the list replaces those items.
            delete(selection() + " AND " + StatusDBInfo.ID + "=?", args(status.id));
            values[i] = getContentValues(status);
        }
        bulkInsert(values);
    }

    /**
     * 以新的本地id保存本机写的动态（尚未发送）
     *
     * @return 本地id
     */
    public String insertStatusToGetId(Status status) {
        // The id is local_ followed by the current milliseconds, so two calls in the same
        // millisecond get the same id.
        status.id = LOCAL_ID_PREFIX + System.currentTimeMillis();
        insert(getContentValues(status));
        return status.id;
    }

    /** 替换id下存的动态（如用服务器返回的替换本地的） */
    public int updateStatusById(String id, Status status) {
        // Rewrites every column, including id, from status; passing a server item under the local
        // id moves the row to the server's id.
        return update(getContentValues(status), selection() + " AND " + StatusDBInfo.ID + "=?", args(id));
    }

    /** 1 已发送，2 失败，3 发送中 */
    public int updateSendStatusById(String id, int sendStatus) {
        // Reads the full item because whole rows are written back; a missing id returns 0 without
        // writing.
        Status status = query(id);
        if (status == null) {
            return 0;
        }
        status.sendStatus = sendStatus;
        return updateStatusById(id, status);
    }

    /** 保存有变化的动态（如计数更新） */
    public void updateAll(List<Status> list) {
        for (Status status : list) {
            // Each item goes through update, which matches on the item's own id; items that are
            // not stored change no rows.
            update(status);
        }
    }

    /**
     * 删除服务器告知已删除的动态
     *
     * @param ids id，或含"id"的对象
     */
    public int deleteStatus(JSONArray ids) {
        int count = 0;
        if (ids == null) {
            return count;
        }
        for (int i = 0; i < ids.length(); i++) {
            // optJSONObject gives null for non-object entries, which are then read as plain
            // strings.
            JSONObject o = ids.optJSONObject(i);
            String id = o != null ? o.optString("id") : ids.optString(i);
            // optString returns "" for a missing "id" or value, and such entries are skipped.
            if (id != null && id.length() > 0) {
                count += delete(selection() + " AND " + StatusDBInfo.ID + "=?", args(id));
            }
        }
        return count;
    }

    @Override
    public int deleteAll() {
        // Clears only this network and key value.
        return delete(selection(), args());
    }

    @Override
    public CursorLoader getCursorLoader() {
        // Uses the same selection, arguments and order as the direct queries, but without a limit.
        return new CursorLoader(getContext(), getContentUri(), null, selection(), args(), orderBy());
    }

    @Override
    public int update(Status status) {
        // Matches on the item's own id, so the stored id does not change here.
        return updateStatusById(status.id, status);
    }

    /** 只保留最新的count条动态 */
    @Override
    public int deleteMore(int count) {
        // Same scope and order as the timeline, so the rows kept are the newest by orderColumn.
        return deleteAllButFirst(count, tableName(), selection(), args(), orderBy());
    }

    @Override
    public int delelteItem(Status status) {
        // Returns the number of rows deleted.
        return delete(selection() + " AND " + StatusDBInfo.ID + "=?", args(status.id));
    }
}
