/*
 * Declares the schema of the topic table as a static SQLiteTable, with a network column that
 * scopes rows, the topic id and name, and the whole topic kept as JSON text.
 */
package com.melvenix.android.dao;

import android.provider.BaseColumns;

/**
 * melvenix.db中当前工作圈的话题（#话题#）表。
 */
public class TopicDaoHelper {

    public static final class TopicDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "topic";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String JSON = "json";

        /**
         * Built once when the class loads; every column, including id, is declared as TEXT.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(NAME, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private TopicDBInfo() {
        }
    }

    private TopicDaoHelper() {
    }
}
