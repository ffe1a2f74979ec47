/*
 * Holds the schema of the app table: its column names and the SQLiteTable definition, with _id
 * coming from BaseColumns.
 */
package com.melvenix.android.dao;

import android.provider.BaseColumns;

/**
 * melvenix.db 中的应用表（名称和图标，见 AppContent）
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

    /**
     * Neither class can be instantiated from outside; they serve only as holders of constants.
     */
    private AppContentDaoHelper() {
    }
}
