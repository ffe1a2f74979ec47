/*
 * Saves drafts for the current network in status_draft, each as Gson JSON plus columns for the
 * related status id, the type and the creation time. bulkInsert(Draft) returns the new _id and
 * writes it into the draft; delete(Draft), update and isExist later find the row by that _id
 * alone. Listing and counting filter by network, while the _id lookups and deleteByTime do not.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.melvenix.android.domain.Draft;

import java.util.List;

/**
 * 未发送成功的动态/评论/转发草稿（按当前公司区分），草稿整体以json保存。
 */
public class StatusDraftHelper extends BaseDao<Draft> {

    public static final class DraftDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "status_draft";
        public static final String NETWORK = "network";
        public static final String STATUS_ID = "status_id";
        public static final String DRAFT_TYPE = "draft_type";
        public static final String CREATE_AT = "create_at";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(STATUS_ID, SQLiteTable.TEXT)
                .addColumn(DRAFT_TYPE, SQLiteTable.INTEGER)
                .addColumn(CREATE_AT, SQLiteTable.INTEGER)
                .addColumn(JSON, SQLiteTable.TEXT);

        private DraftDBInfo() {
        }
    }

    /**
     * Bound to network() for per-network reads and deletes.
     */
    private static final String NETWORK_SELECTION = DraftDBInfo.NETWORK + "=?";

    public StatusDraftHelper() {
        super(DraftDBInfo.TABLE_NAME);
    }

    private String network() {
        // Null becomes "" so the network argument is never null.
        return mNetwork == null ? "" : mNetwork;
    }

    private ContentValues getContentValues(Draft draft) {
        ContentValues values = new ContentValues();
        values.put(DraftDBInfo.NETWORK, network());
        values.put(DraftDBInfo.STATUS_ID, draft.getStatusId());
        values.put(DraftDBInfo.DRAFT_TYPE, draft.getType());
        values.put(DraftDBInfo.CREATE_AT, draft.getCreateAt());
        // The JSON holds the whole draft; reads decode it through Draft.fromCursor.
        values.put(DraftDBInfo.JSON, new Gson().toJson(draft));
        return values;
    }

    private static final CursorRowReader<Draft> ROW_READER = new CursorRowReader<Draft>() {
        @Override
        protected Draft readRow(Cursor cursor) {
            return Draft.fromCursor(cursor);
        }
    };

    private List<Draft> queryList(String selection, String[] args, String orderBy) {
        return ROW_READER.readAllRows(query(DraftDBInfo.TABLE_NAME, null, selection, args, orderBy));
    }

    /**
     * @return 当前公司的第一条草稿
     */
    @Override
    public Draft query(String orderBy) {
        // orderBy decides which draft comes first; null leaves the order to SQLite.
        List<Draft> list = queryList(NETWORK_SELECTION, new String[]{network()}, orderBy);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 保存一条草稿
     *
     * @return 草稿id
     */
    public long bulkInsert(Draft draft) {
        // The returned row id becomes the draft's id, which later calls use to find its row.
        long id = insert(DraftDBInfo.TABLE_NAME, getContentValues(draft));
        draft.setId(id);
        return id;
    }

    @Override
    public void bulkInsert(List<Draft> list) {
        for (Draft draft : list) {
            // Each draft gets its own row and id; nothing is merged.
            bulkInsert(draft);
        }
    }

    @Override
    public int deleteAll() {
        return delete(DraftDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{network()});
    }

    public int delete(Draft draft) {
        // Targets one row by _id whatever its network, and returns 0 when no row has that id.
        return delete(DraftDBInfo.TABLE_NAME, DraftDBInfo._ID + "=?", new String[]{String.valueOf(draft.getId())});
    }

    /**
     * 删除某条动态下按创建时间对应的评论草稿
     */
    public int deleteByTime(String statusId, Draft draft) {
        // Needs an exact match on both values; for example, statusId 42 with createAt 5000 removes
        // only drafts saved with both.
        return delete(DraftDBInfo.TABLE_NAME, DraftDBInfo.STATUS_ID + "=? AND " + DraftDBInfo.CREATE_AT + "=?",
                new String[]{statusId, String.valueOf(draft.getCreateAt())});
    }

    public boolean isExist(String id) {
        Cursor cursor = query(DraftDBInfo.TABLE_NAME, new String[]{DraftDBInfo._ID}, DraftDBInfo._ID + "=?",
                new String[]{id}, null);
        try {
            // Any row with that _id counts, so the answer needs no draft to be decoded.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return 某条动态下的草稿，按创建时间先后
     */
    public List<Draft> queryAllByStatusId(String statusId) {
        // Sorted oldest first by creation time.
        return queryList(NETWORK_SELECTION + " AND " + DraftDBInfo.STATUS_ID + "=?", new String[]{network(), statusId},
                DraftDBInfo.CREATE_AT + " ASC");
    }

    /**
     * @return all drafts of the current network, latest first
     */
    public List<Draft> queryAll() {
        return queryList(NETWORK_SELECTION, new String[]{network()}, DraftDBInfo.CREATE_AT + " DESC");
    }

    /**
     * @return 当前公司的草稿数
     */
    public int queryCount() {
        // Only _id is selected because just the row count is needed.
        Cursor cursor = query(DraftDBInfo.TABLE_NAME, new String[]{DraftDBInfo._ID}, NETWORK_SELECTION,
                new String[]{network()}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Rewrites all columns of the row with this draft's _id and returns the number of rows
     * changed, or 0 if none matched.
     */
    public int update(Draft draft) {
        return update(DraftDBInfo.TABLE_NAME, getContentValues(draft), DraftDBInfo._ID + "=?",
                new String[]{String.valueOf(draft.getId())});
    }
}
