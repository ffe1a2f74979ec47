/*
 * Caches one user detail per network and user id as Gson JSON. A write deletes any matching row
 * before it inserts, so query finds at most one row per id. The network key falls back to the
 * empty string when unset, and deleteAll clears only the rows of the current network.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.melvenix.android.domain.User;

import java.util.List;

/**
 * 当前工作圈微博用户最近一次获取的详情（个人主页缓存），存为json。
 */
public class UserInfoDaoHelper extends BaseDao<User> {

    public static final class UserInfoDB implements BaseColumns {
        public static final String TABLE_NAME = "user_info";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private UserInfoDB() {
        }
    }

    /**
     * Bound as network first, then user id; the argument arrays below keep that order.
     */
    private static final String ID_SELECTION = UserInfoDB.NETWORK + "=? AND " + UserInfoDB.ID + "=?";

    public UserInfoDaoHelper(String category) {
        super(category);
    }

    /**
     * Every write and filter goes through this, so rows saved while no network is set are still
     * found and deleted under the same empty-string key.
     */
    private String network() {
        return mNetwork == null ? "" : mNetwork;
    }

    private static final CursorRowReader<User> ROW_READER = new CursorRowReader<User>() {
        @Override
        protected User readRow(Cursor cursor) {
            return new Gson().fromJson(cursor.getString(cursor.getColumnIndex(UserInfoDB.JSON)), User.class);
        }
    };

    /** 已存的用户详情，未知时为null */
    @Override
    public User query(String userId) {
        // readFirstRow builds the user from the first matching row; updateUserDetail keeps at most
        // one row per id.
        return ROW_READER.readFirstRow(
                query(UserInfoDB.TABLE_NAME, null, ID_SELECTION, new String[]{network(), userId}, null));
    }

    /** 保存（或替换）用户详情 */
    public void updateUserDetail(User user) {
        // A user without an id could never be looked up again, so it is skipped.
        if (user == null || user.id == null) {
            return;
        }
        // Deleting first keeps a single row per id: saving user u1 twice leaves one row holding
        // the newer JSON.
        delete(UserInfoDB.TABLE_NAME, ID_SELECTION, new String[]{network(), user.id});
        ContentValues values = new ContentValues();
        values.put(UserInfoDB.NETWORK, network());
        values.put(UserInfoDB.ID, user.id);
        values.put(UserInfoDB.JSON, new Gson().toJson(user));
        insert(UserInfoDB.TABLE_NAME, values);
    }

    @Override
    public void bulkInsert(List<User> list) {
        // Each user goes through its own delete and insert; the list must be non-null.
        for (User user : list) {
            updateUserDetail(user);
        }
    }

    @Override
    public int deleteAll() {
        return delete(UserInfoDB.TABLE_NAME, UserInfoDB.NETWORK + "=?", new String[]{network()});
    }
}
