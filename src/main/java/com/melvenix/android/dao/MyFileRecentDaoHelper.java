/*
 * Caches the current network's file lists, one per file type, in myfile_recent, each row holding
 * network, file id, type and the file as Gson JSON. saveKdFileInfos replaces one type's rows as a
 * whole. The query methods read rows in ascending _ID order and skip repeats of a file id, so a
 * file in several lists comes back once. network() gives '' when BaseDao's mNetwork is null, so
 * reads and writes bind the same value.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.melvenix.android.domain.KdDocInfos;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 当前工作圈"我的文件"最近一次的列表（最近、下载、收藏、上传等），
 * 每种文件类型一个列表，用于服务器返回前先行显示。
 */
public class MyFileRecentDaoHelper extends BaseDao<KdDocInfos> {

    public static final class MyFileRecentDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "myfile_recent";
        public static final String NETWORK = "network";
        public static final String FILE_ID = "file_id";
        public static final String FILE_TYPE = "file_type";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(FILE_ID, SQLiteTable.TEXT)
                .addColumn(FILE_TYPE, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private MyFileRecentDBInfo() {
        }
    }

    private static final String NETWORK_SELECTION = MyFileRecentDBInfo.NETWORK + "=?";
    private static final String TYPE_SELECTION = NETWORK_SELECTION + " AND " + MyFileRecentDBInfo.FILE_TYPE + "=?";

    public MyFileRecentDaoHelper(String category) {
        super(category);
    }

    private String network() {
        return mNetwork == null ? "" : mNetwork;
    }

    private List<KdDocInfos> queryList(String selection, String[] args) {
        List<KdDocInfos> list = new ArrayList<KdDocInfos>();
        Set<String> ids = new LinkedHashSet<String>();
        // Ascending _ID order decides which copy of a repeated file id is kept: the one with the
        // lowest _ID.
        Cursor cursor = query(MyFileRecentDBInfo.TABLE_NAME, null, selection, args, BaseColumns._ID + " ASC");
        try {
            // The set records file ids already returned; String.valueOf turns a null id into
            // "null", so all rows without an id count as one file. For example, rows with ids a,
            // b, a give [a, b].
            while (cursor.moveToNext()) {
                // 同一文件在多个列表中时只返回一次
                if (ids.add(String.valueOf(cursor.getString(cursor.getColumnIndex(MyFileRecentDBInfo.FILE_ID))))) {
                    // Each kept row is parsed back from its JSON; the other columns serve only for
                    // filtering and de-duplication.
                    list.add(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(MyFileRecentDBInfo.JSON)),
                            KdDocInfos.class));
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public KdDocInfos query(String fileId) {
        // Searches across all types; when a file is stored under several types, the copy with the
        // lowest _ID is returned.
        List<KdDocInfos> list = queryList(NETWORK_SELECTION + " AND " + MyFileRecentDBInfo.FILE_ID + "=?",
                new String[]{network(), fileId});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<KdDocInfos> queryAll() {
        return queryList(NETWORK_SELECTION, new String[]{network()});
    }

    /** 某一类型的文件，如"download"、"collect"、"upload" */
    public List<KdDocInfos> queryAll(String fileType) {
        return queryList(TYPE_SELECTION, new String[]{network(), fileType});
    }

    /** 收到的某类型列表替换已存的列表 */
    public void saveKdFileInfos(List<KdDocInfos> list, String fileType) {
        // The delete runs before the empty check, so saving a null or empty list clears that
        // type's stored list.
        delete(MyFileRecentDBInfo.TABLE_NAME, TYPE_SELECTION, new String[]{network(), fileType});
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            values[i] = new ContentValues();
            values[i].put(MyFileRecentDBInfo.NETWORK, network());
            // fileID is copied to its own column so that selections and the de-duplication in
            // queryList can match on it without parsing JSON.
            values[i].put(MyFileRecentDBInfo.FILE_ID, list.get(i).fileID);
            values[i].put(MyFileRecentDBInfo.FILE_TYPE, fileType);
            values[i].put(MyFileRecentDBInfo.JSON, new Gson().toJson(list.get(i)));
        }
        bulkInsert(MyFileRecentDBInfo.TABLE_NAME, values);
    }

    @Override
    public void bulkInsert(List<KdDocInfos> list) {
        // Stores the list under the empty type '', replacing the list previously saved this way.
        saveKdFileInfos(list, "");
    }

    @Override
    public int deleteAll() {
        // Clears every file type for the current network.
        return delete(MyFileRecentDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{network()});
    }
}
