/*
 * Keeps a log of logins on this device in login_user, with user id, name, profile and login time
 * and no network column. Each bulkInsert adds a row stamped with the current time without removing
 * older ones, so one account can appear several times. Sorting by login_time descending lets
 * queryFirst and queryFirstByName pick the latest row. ROW_READER fills only id, name and profile,
 * so login_time is used for ordering and never returned.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.melvenix.android.domain.LoginPersonTemp;

import java.util.List;

/**
 * 本机登录过的账号（登录页的历史账号列表及头像），最近登录的排在前面。不随切换公司清空。
 */
public class LoginUserDaoHelper extends BaseDao<LoginPersonTemp> {

    public static final class LoginUserDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "login_user";
        public static final String USER_ID = "user_id";
        public static final String NAME = "name";
        public static final String PROFILE = "profile";
        public static final String LOGIN_TIME = "login_time";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(USER_ID, SQLiteTable.TEXT)
                .addColumn(NAME, SQLiteTable.TEXT)
                .addColumn(PROFILE, SQLiteTable.TEXT)
                .addColumn(LOGIN_TIME, SQLiteTable.INTEGER);

        private LoginUserDBInfo() {
        }
    }

    /**
     * Newest login first; every query here uses it except query(String), which takes the caller's
     * order.
     */
    private static final String ORDER_LATEST = LoginUserDBInfo.LOGIN_TIME + " DESC";

    public LoginUserDaoHelper() {
        super(LoginUserDBInfo.TABLE_NAME);
    }

    private static final CursorRowReader<LoginPersonTemp> ROW_READER = new CursorRowReader<LoginPersonTemp>() {
        @Override
        protected LoginPersonTemp readRow(Cursor cursor) {
            LoginPersonTemp login = new LoginPersonTemp();
            login.id = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.USER_ID));
            login.name = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.NAME));
            login.profile = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.PROFILE));
            return login;
        }
    };

    private List<LoginPersonTemp> queryList(String selection, String[] args, String orderBy) {
        return ROW_READER.readAllRows(query(LoginUserDBInfo.TABLE_NAME, null, selection, args, orderBy));
    }

    private LoginPersonTemp queryFirst(String selection, String[] args, String orderBy) {
        List<LoginPersonTemp> list = queryList(selection, args, orderBy);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public LoginPersonTemp query(String orderBy) {
        // Searches the whole table: orderBy "login_time DESC" returns the latest login of any
        // account, and null when the table is empty.
        return queryFirst(null, null, orderBy);
    }

    /**
     * 记录一次登录
     */
    public void bulkInsert(LoginPersonTemp login) {
        ContentValues values = new ContentValues();
        values.put(LoginUserDBInfo.USER_ID, login.id);
        values.put(LoginUserDBInfo.NAME, login.name);
        values.put(LoginUserDBInfo.PROFILE, login.profile);
        // Time of this insert rather than of the actual sign-in; calling twice for one account
        // leaves two rows, and the second sorts first.
        values.put(LoginUserDBInfo.LOGIN_TIME, System.currentTimeMillis());
        insert(LoginUserDBInfo.TABLE_NAME, values);
    }

    @Override
    public void bulkInsert(List<LoginPersonTemp> list) {
        // Each login is stamped separately, in list order, so items of one list get equal or
        // increasing times.
        for (LoginPersonTemp login : list) {
            bulkInsert(login);
        }
    }

    @Override
    public int deleteAll() {
        return delete(LoginUserDBInfo.TABLE_NAME, null, null);
    }

    /**
     * @return 最近登录在前
     */
    public List<LoginPersonTemp> queryAll() {
        return queryList(null, null, ORDER_LATEST);
    }

    public LoginPersonTemp queryByIdAndName(String id, String name) {
        // Both id and name must match; when several rows hold the pair, the latest one is
        // returned.
        return queryFirst(LoginUserDBInfo.USER_ID + "=? AND " + LoginUserDBInfo.NAME + "=?",
                new String[]{id, name}, ORDER_LATEST);
    }

    /**
     * @return 该账号名最近一次的登录记录，没有时为null
     */
    public LoginPersonTemp queryFirstByName(String name) {
        // Returning early keeps null out of the selection arguments, so a null name just gives
        // null.
        if (name == null) {
            return null;
        }
        return queryFirst(LoginUserDBInfo.NAME + "=?", new String[]{name}, ORDER_LATEST);
    }

    public int deleteLogin(String id) {
        // Removes every login row for this id, whatever the name; deleteLogin(id, name) narrows it
        // to rows matching both.
        return delete(LoginUserDBInfo.TABLE_NAME, LoginUserDBInfo.USER_ID + "=?", new String[]{id});
    }

    public int deleteLogin(String id, String name) {
        return delete(LoginUserDBInfo.TABLE_NAME, LoginUserDBInfo.USER_ID + "=? AND " + LoginUserDBInfo.NAME + "=?",
                new String[]{id, name});
    }

    /**
     * 更新账号的头像
     */
    public int updateLogin(String id, String profile) {
        ContentValues values = new ContentValues();
        values.put(LoginUserDBInfo.PROFILE, profile);
        // Changes the profile on all rows with this id, so older entries for the same account show
        // the new picture too.
        return update(LoginUserDBInfo.TABLE_NAME, values, LoginUserDBInfo.USER_ID + "=?", new String[]{id});
    }
}
