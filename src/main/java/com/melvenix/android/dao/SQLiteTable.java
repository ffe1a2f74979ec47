/*
 * Holds one table's name and its ordered column list, built by chained addColumn calls, and turns
 * them into SQL that creates, extends, empties or drops the table. Every table gets an _id INTEGER
 * PRIMARY KEY AUTOINCREMENT ahead of the listed columns.
 */
package com.melvenix.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * melvenix.db中一张表的定义（含自增主键_id），负责建表、升级（补列）、清空和删除。
 */
public class SQLiteTable {
    public static final String TEXT = "TEXT";
    public static final String INTEGER = "INTEGER";
    public static final String REAL = "REAL";

    private final String mTableName;
    /**
     * Each entry is {name, type}; insertion order is kept and becomes column order in create.
     */
    private final List<String[]> mColumns = new ArrayList<String[]>();

    public SQLiteTable(String tableName) {
        mTableName = tableName;
    }

    /**
     * Returns this so a whole schema can be built in one expression.
     */
    public SQLiteTable addColumn(String name, String type) {
        mColumns.add(new String[]{name, type});
        return this;
    }

    public void create(SQLiteDatabase db) {
        // For example, a table t with one TEXT column a gives CREATE TABLE IF NOT EXISTS t (_id
        // INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName).append(" (")
                .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String[] column : mColumns) {
            sql.append(", ").append(column[0]).append(' ').append(column[1]);
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    /**
     * 表不存在时建表，存在时补上新增的列（保留原有数据）
     */
    public void createOrUpdate(SQLiteDatabase db) {
        create(db);
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + mTableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                // Names are lowercased on both sides because SQLite column names are
                // case-insensitive, so Name and name count as the same column.
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        for (String[] column : mColumns) {
            if (!existing.contains(column[0].toLowerCase(Locale.US))) {
                // Only adds missing columns; existing columns are never dropped or retyped, and
                // _id is already present from create.
                db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN " + column[0] + " " + column[1]);
            }
        }
    }

    public void clear(SQLiteDatabase db) {
        // Removes every row but keeps the table and its schema, unlike delete below.
        db.execSQL("DELETE FROM " + mTableName);
    }

    public void delete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
    }
}
