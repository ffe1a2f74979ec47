/*
 * Holds the latest recommended-app list for the current network as rows of app id and JSON. Saving
 * a list first clears the network's rows and then inserts the new ones in one batch, so the table
 * reflects only the last list saved. Reads order by _ID and so return that list in its saved
 * order.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.dornemex.eas.eclite.model.PortalModel;

import java.util.List;

/**
 * 服务器向当前企业推荐的应用（最近一次收到的列表），以json保存。
 */
public class XTAppRecommendDaoHelper extends BaseDao<PortalModel> {

    public static final class RecommendPortalModelDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "recommend_portal_model";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private RecommendPortalModelDBInfo() {
        }
    }

    private static final String NETWORK_SELECTION = RecommendPortalModelDBInfo.NETWORK + "=?";

    public XTAppRecommendDaoHelper(String category) {
        super(category);
    }

    /**
     * Rows written while no network is set are still read and cleared under the empty-string key.
     */
    private String network() {
        return mNetwork == null ? "" : mNetwork;
    }

    private static final CursorRowReader<PortalModel> ROW_READER = new CursorRowReader<PortalModel>() {
        @Override
        protected PortalModel readRow(Cursor cursor) {
            return PortalModel.fromCursor(cursor);
        }
    };

    private List<PortalModel> queryList(String selection, String[] args) {
        return ROW_READER.readAllRows(
                query(RecommendPortalModelDBInfo.TABLE_NAME, null, selection, args, BaseColumns._ID + " ASC"));
    }

    @Override
    public PortalModel query(String appId) {
        // If one saved list held the same id twice, both rows are stored, and the earliest one is
        // returned.
        List<PortalModel> list = queryList(NETWORK_SELECTION + " AND " + RecommendPortalModelDBInfo.ID + "=?",
                new String[]{network(), appId});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<PortalModel> queryAll() {
        return queryList(NETWORK_SELECTION, new String[]{network()});
    }

    /** 新的推荐列表替换已存的列表 */
    @Override
    public void bulkInsert(List<PortalModel> list) {
        // Clearing runs before the empty check, so saving a null or empty list leaves no
        // recommendations for this network.
        deleteAll();
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            values[i] = new ContentValues();
            values[i].put(RecommendPortalModelDBInfo.NETWORK, network());
            // Only the id and the JSON are stored; unlike the chosen-apps table, there is no
            // portal type column.
            values[i].put(RecommendPortalModelDBInfo.ID, list.get(i).getAppId());
            values[i].put(RecommendPortalModelDBInfo.JSON, list.get(i).toJson());
        }
        bulkInsert(RecommendPortalModelDBInfo.TABLE_NAME, values);
    }

    @Override
    public int deleteAll() {
        return delete(RecommendPortalModelDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{network()});
    }
}
