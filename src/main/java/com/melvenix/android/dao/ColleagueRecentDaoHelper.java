/*
 * Holds the table and column constants and the SQLiteTable schema for the current network's
 * recently contacted colleagues. It only describes the table, whose update_time column is declared
 * INTEGER beside three TEXT columns.
 */
package com.melvenix.android.dao;

import android.provider.BaseColumns;

/**
 * melvenix.db 中当前网络的最近联系同事表
 */
public class ColleagueRecentDaoHelper {

    public static final class ColleagueRecentDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "colleague_recent";
        public static final String NETWORK = "network";
        public static final String PERSON_ID = "person_id";
        public static final String UPDATE_TIME = "update_time";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(PERSON_ID, SQLiteTable.TEXT)
                .addColumn(UPDATE_TIME, SQLiteTable.INTEGER)
                .addColumn(JSON, SQLiteTable.TEXT);

        private ColleagueRecentDBInfo() {
        }
    }

    /**
     * The private constructor keeps this outer class a plain namespace for ColleagueRecentDBInfo.
     */
    private ColleagueRecentDaoHelper() {
    }
}
