/*
 * Keeps the apps chosen for the current network as one row per app id, with the portal type in an
 * integer column and the model as JSON. Every save goes through the single-model bulkInsert, which
 * deletes the app's old row before inserting. As a result each id appears once, and a re-saved app
 * moves to the end of the _ID order that all reads use. The two insertAppointed methods differ
 * only in whether they overwrite each model's portal type before saving.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.dornemex.eas.eclite.model.PortalModel;

import java.util.List;

/**
 * 当前企业应用页签中显示的应用（默认应用及用户添加的应用），
 * 按添加顺序排列。PortalModel整体存为json（由PortalModel.fromCursor读取）。
 */
public class XTAppChooseDaoHelper extends BaseDao<PortalModel> {

    public static final class PortalModelDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "portal_model";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        public static final String PORTAL_TYPE = "portal_type";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(PORTAL_TYPE, SQLiteTable.INTEGER)
                .addColumn(JSON, SQLiteTable.TEXT);

        private PortalModelDBInfo() {
        }
    }

    private static final String NETWORK_SELECTION = PortalModelDBInfo.NETWORK + "=?";
    /**
     * Arguments are bound as network, then app id.
     */
    private static final String ID_SELECTION = NETWORK_SELECTION + " AND " + PortalModelDBInfo.ID + "=?";

    public XTAppChooseDaoHelper(String category) {
        super(category);
    }

    private String network() {
        return mNetwork == null ? "" : mNetwork;
    }

    private ContentValues getContentValues(PortalModel model) {
        ContentValues values = new ContentValues();
        values.put(PortalModelDBInfo.NETWORK, network());
        values.put(PortalModelDBInfo.ID, model.getAppId());
        // A null portal type is stored as 0, so the integer column always has a value.
        values.put(PortalModelDBInfo.PORTAL_TYPE, model.getPortalType() == null ? 0 : model.getPortalType());
        values.put(PortalModelDBInfo.JSON, model.toJson());
        return values;
    }

    private static final CursorRowReader<PortalModel> ROW_READER = new CursorRowReader<PortalModel>() {
        @Override
        protected PortalModel readRow(Cursor cursor) {
            return PortalModel.fromCursor(cursor);
        }
    };

    /**
     * Used with a projection that holds only the id column, as set up in queryAllAppID.
     */
    private static final CursorRowReader<String> ID_READER = new CursorRowReader<String>() {
        @Override
        protected String readRow(Cursor cursor) {
            return PortalModel.fromIdCursor(cursor);
        }
    };

    private List<PortalModel> queryList(String selection, String[] args) {
        return ROW_READER.readAllRows(
                query(PortalModelDBInfo.TABLE_NAME, null, selection, args, BaseColumns._ID + " ASC"));
    }

    /**
     * @return 该id已存的应用，未添加时为null
     */
    @Override
    public PortalModel query(String appId) {
        List<PortalModel> list = queryList(ID_SELECTION, new String[]{network(), appId});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<PortalModel> queryAll() {
        return queryList(NETWORK_SELECTION, new String[]{network()});
    }

    public List<String> queryAllAppID() {
        // Only the id column is fetched, in the same _ID order as queryAll, so the ids line up
        // with the list of apps.
        return ID_READER.readAllRows(query(PortalModelDBInfo.TABLE_NAME, new String[]{PortalModelDBInfo.ID},
                NETWORK_SELECTION, new String[]{network()}, BaseColumns._ID + " ASC"));
    }

    /**
     * 保存应用；同id的应用会被替换（不重复）
     */
    public void bulkInsert(PortalModel model) {
        // Models without an app id are skipped, because delete and query match on that id.
        if (model == null || model.getAppId() == null) {
            return;
        }
        // Delete-then-insert gives the app a new _ID: with X and Y saved, saving X again orders
        // them Y, X.
        delete(model);
        insert(PortalModelDBInfo.TABLE_NAME, getContentValues(model));
    }

    @Override
    public void bulkInsert(List<PortalModel> list) {
        // A null list is ignored; null models inside it are skipped by the single-model save.
        if (list == null) {
            return;
        }
        for (PortalModel model : list) {
            bulkInsert(model);
        }
    }

    /**
     * 按指定的portal类型保存服务器推送的应用（如默认应用）
     */
    public void insertAppointedApps(List<PortalModel> list, int portalType) {
        if (list == null) {
            return;
        }
        for (PortalModel model : list) {
            // The type is written onto the passed models themselves, so callers also see the
            // change.
            model.setPortalType(portalType);
        }
        bulkInsert(list);
    }

    /**
     * 保存服务器返回的用户应用列表，保留应用自带的类型
     */
    public void insertAppointedAppsWithOutType(List<PortalModel> list, XTAppChooseDaoHelper helper) {
        (helper == null ? this : helper).bulkInsert(list);
    }

    public int delete(PortalModel model) {
        // Removes only the row for this network and the model's app id; the model must be
        // non-null.
        return delete(PortalModelDBInfo.TABLE_NAME, ID_SELECTION, new String[]{network(), model.getAppId()});
    }

    @Override
    public int deleteAll() {
        return delete(PortalModelDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{network()});
    }
}
