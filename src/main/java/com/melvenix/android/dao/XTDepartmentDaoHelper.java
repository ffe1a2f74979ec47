/*
 * Declares the schema of the department table as a static SQLiteTable, with a network column that
 * scopes rows, the department id, its name and its parent id in their own columns, and the full
 * department kept as JSON.
 */
package com.melvenix.android.dao;

import android.provider.BaseColumns;

/**
 * melvenix.db中当前企业组织架构的部门表。
 */
public class XTDepartmentDaoHelper {

    public static final class DepartmentModelDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "department";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String PARENT_ID = "parent_id";
        public static final String JSON = "json";

        /**
         * Built once when the class loads; every column, including parent_id, is declared as TEXT.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(NAME, SQLiteTable.TEXT)
                .addColumn(PARENT_ID, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private DepartmentModelDBInfo() {
        }
    }

    private XTDepartmentDaoHelper() {
    }
}
