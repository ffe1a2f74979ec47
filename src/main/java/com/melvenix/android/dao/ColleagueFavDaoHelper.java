/*
 * Holds the table name, column names and SQLiteTable schema for the current network's favourite
 * colleagues; nothing is read or written here, and other code uses these constants to build its
 * queries.
 */
package com.melvenix.android.dao;

import android.provider.BaseColumns;

/**
 * melvenix.db 中当前网络的收藏同事表
 */
public class ColleagueFavDaoHelper {

    public static final class ColleagueFavDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "colleague_fav";
        public static final String NETWORK = "network";
        public static final String PERSON_ID = "person_id";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(PERSON_ID, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private ColleagueFavDBInfo() {
        }
    }

    /**
     * The private constructor keeps this outer class a plain namespace for ColleagueFavDBInfo.
     */
    private ColleagueFavDaoHelper() {
    }
}
