/*
 * Defines the groups table's name, its columns and the SQLiteTable schema for the current network;
 * the class holds only constants and cannot be instantiated.
 */
package com.melvenix.android.dao;

import android.provider.BaseColumns;

/**
 * melvenix.db 中当前网络的小组（团队）表（MelvenixProvider 路径 /groups）
 */
public class GroupsDataHelper {

    public static final class GroupsDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "groups";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String JSON = "json";

        /**
         * The id and name values get columns of their own beside json, so SQL can filter or sort
         * on them without reading the JSON.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(NAME, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private GroupsDBInfo() {
        }
    }

    private GroupsDataHelper() {
    }
}
