/*
 * Points the status storage of StatusDataHelper at one group's timeline in group_status_timeline
 * by overriding its table, key, order and top-id hooks. The key column is group_id, holding the
 * group id given to the constructor, and update_time serves both as the sort column and as the
 * top-id column. bulkUpdate hands its list straight to bulkInsert.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melvenix.android.domain.Status;

import java.util.List;

/**
 * 当前工作圈某个小组（团队）的动态。小组动态按动态的最后
 * 更新时间排序（有新评论会排到前面），并按该时间分页，因此"top id"
 * 为最新一条动态的updatetime。没有StatusCategory（getCategory()为null）。
 */
public class GroupStatusDataHelper extends StatusDataHelper {

    public static final class GroupStatusDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "group_status_timeline";
        /**
         * The column names are shared with StatusDBInfo, so inherited code can address this
         * table's columns by the same names; only group_id is new.
         */
        public static final String NETWORK = StatusDBInfo.NETWORK;
        public static final String GROUP_ID = "group_id";
        public static final String ID = StatusDBInfo.ID;
        public static final String CREATED_AT = StatusDBInfo.CREATED_AT;
        public static final String UPDATE_TIME = StatusDBInfo.UPDATE_TIME;
        public static final String SEND_STATUS = StatusDBInfo.SEND_STATUS;
        public static final String JSON = StatusDBInfo.JSON;

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(GROUP_ID, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(CREATED_AT, SQLiteTable.INTEGER)
                .addColumn(UPDATE_TIME, SQLiteTable.INTEGER)
                .addColumn(SEND_STATUS, SQLiteTable.INTEGER)
                .addColumn(JSON, SQLiteTable.TEXT);

        private GroupStatusDBInfo() {
        }
    }

    private final String mGroupId;

    public GroupStatusDataHelper(Context context, String groupId) {
        // The cast picks the superclass constructor that takes a String; no category is passed,
        // and the group is identified through keyValue() instead.
        super(context, (String) null);
        // A null group id becomes '', so keyValue() never returns null.
        mGroupId = groupId == null ? "" : groupId;
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.GROUPSTATUS_CONTENT_URI;
    }

    @Override
    protected String tableName() {
        return GroupStatusDBInfo.TABLE_NAME;
    }

    @Override
    protected String keyColumn() {
        return GroupStatusDBInfo.GROUP_ID;
    }

    @Override
    protected String keyValue() {
        return mGroupId;
    }

    @Override
    protected String orderColumn() {
        return GroupStatusDBInfo.UPDATE_TIME;
    }

    @Override
    protected String topIdColumn() {
        return GroupStatusDBInfo.UPDATE_TIME;
    }

    /** 保存小组中新发或有更新的动态，替换已存的 */
    public void bulkUpdate(List<Status> list) {
        bulkInsert(list);
    }
}
