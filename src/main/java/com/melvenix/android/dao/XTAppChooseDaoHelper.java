package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.dornemex.eas.eclite.model.PortalModel;

import java.util.List;

/**
 * The apps shown on the apps tab of the current company (default apps and the ones the user added),
 * in the order they were added. A PortalModel is kept whole as json (read by PortalModel.fromCursor).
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
     * @return the stored app of this id, null when the app has not been added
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
        return ID_READER.readAllRows(query(PortalModelDBInfo.TABLE_NAME, new String[]{PortalModelDBInfo.ID},
                NETWORK_SELECTION, new String[]{network()}, BaseColumns._ID + " ASC"));
    }

    /**
     * store an app; an app of the same id is replaced (keeps no duplicates)
     */
    public void bulkInsert(PortalModel model) {
        if (model == null || model.getAppId() == null) {
            return;
        }
        delete(model);
        insert(PortalModelDBInfo.TABLE_NAME, getContentValues(model));
    }

    @Override
    public void bulkInsert(List<PortalModel> list) {
        if (list == null) {
            return;
        }
        for (PortalModel model : list) {
            bulkInsert(model);
        }
    }

    /**
     * store apps pushed by the server as the given portal type (e.g. the default apps)
     */
    public void insertAppointedApps(List<PortalModel> list, int portalType) {
        if (list == null) {
            return;
        }
        for (PortalModel model : list) {
            model.setPortalType(portalType);
        }
        bulkInsert(list);
    }

    /**
     * store the user's app list from the server keeping the types the apps came with
     */
    public void insertAppointedAppsWithOutType(List<PortalModel> list, XTAppChooseDaoHelper helper) {
        (helper == null ? this : helper).bulkInsert(list);
    }

    public int delete(PortalModel model) {
        return delete(PortalModelDBInfo.TABLE_NAME, ID_SELECTION, new String[]{network(), model.getAppId()});
    }

    @Override
    public int deleteAll() {
        return delete(PortalModelDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{network()});
    }
}
