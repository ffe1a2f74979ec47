/*
 * Declares the schema of the users table as a static SQLiteTable, with a network column that
 * scopes rows, the user id, the screen name in its own column and the full user as JSON.
 */
package com.melvenix.android.dao;

import android.provider.BaseColumns;

/**
 * melvenix.db中当前工作圈的微博用户表（MelvenixProvider路径/user）。
 */
public class UserDataHelper {

    public static final class UserDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "users";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        public static final String SCREEN_NAME = "screen_name";
        public static final String JSON = "json";

        /**
         * Built once when the class loads; every column is declared as TEXT.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(SCREEN_NAME, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private UserDBInfo() {
        }
    }

    private UserDataHelper() {
    }
}
