package com.melvenix.android.dao;

import android.provider.BaseColumns;

/**
 * Table of the app entries (name and icon, see AppContent) in melvenix.db.
 */
public class AppContentDaoHelper {

    public static final class AppContentDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "app_content";
        public static final String NETWORK = "network";
        public static final String APP_NAME = "app_name";
        public static final String ICON_URL = "icon_url";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(APP_NAME, SQLiteTable.TEXT)
                .addColumn(ICON_URL, SQLiteTable.TEXT);

        private AppContentDBInfo() {
        }
    }

    private AppContentDaoHelper() {
    }
}
