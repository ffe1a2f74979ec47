/*
 * Base class for SQLite-backed store items. Subclasses supply the table's SQL, and genCOLS derives
 * column names by parsing that SQL. getCOLS prefers the names StoreManager has on record and falls
 * back to parsing. setValues copies one cursor row into a lazily created ContentValues, moving a
 * rid column into the rid field.
 */
package com.dornemex.eas.eclite.commons.store;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储项基类：每个子类对应一张表，表名默认是类名；StoreManager按注册的存储项建表/升级表。
 * 通用的增删改查（StoreManager.insert/findByConditions...）把一行数据保存在本对象的values里。
 */
public abstract class Store implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 行号 */
    public long rid;

    /**
     * Being transient, the values are not serialized; after deserialization getValues starts with
     * an empty set.
     */
    private transient ContentValues values;

    /** 表名 */
    public String getStoreName() {
        // Defaults to the simple class name. A subclass that overrides it must also use the new
        // name in its CREATE TABLE text.
        return getClass().getSimpleName();
    }

    /** 建表语句 */
    public abstract String getCreateSQL();

    /** 建表后执行的附加语句（如建索引），没有时返回null */
    public String getPostCreatSQL() {
        return null;
    }

    /** 从建表语句中解析出列名 */
    public String[] genCOLS() {
        // Example: the SQL "CREATE TABLE T (id INTEGER PRIMARY KEY , name VARCHAR)" yields {"id",
        // "name"}.
        String sql = getCreateSQL();
        List<String> cols = new ArrayList<String>();
        int begin = sql.indexOf('(');
        int end = sql.lastIndexOf(')');
        if (begin < 0 || end <= begin) {
            return new String[0];
        }
        // Depth counts nested parentheses, so a comma inside something like DECIMAL(10,2) does not
        // split a column definition.
        int depth = 0;
        StringBuilder part = new StringBuilder();
        for (char c : sql.substring(begin + 1, end).toCharArray()) {
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            }
            if (c == ',' && depth == 0) {
                addCol(cols, part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The text after the last top-level comma has no comma to flush it, so it is added here.
        addCol(cols, part.toString());
        return cols.toArray(new String[cols.size()]);
    }

    private static void addCol(List<String> cols, String def) {
        String[] words = def.trim().split("\\s+");
        if (words.length == 0 || words[0].length() == 0) {
            return;
        }
        // Locale.US keeps the keyword check independent of the device locale.
        String upper = words[0].toUpperCase(java.util.Locale.US);
        // 表级约束不是列
        if (upper.equals("PRIMARY") || upper.equals("UNIQUE") || upper.equals("CHECK")
                || upper.equals("FOREIGN") || upper.equals("CONSTRAINT")) {
            return;
        }
        cols.add(words[0]);
    }

    /** 已注册的列名，未注册时现算 */
    public String[] getCOLS() {
        // A null from StoreManager means no names are on record for this table, so they are parsed
        // from the create SQL instead.
        String[] cols = StoreManager.getCOLS(getStoreName());
        return cols != null ? cols : genCOLS();
    }

    /** 要写入的一行数据 */
    public ContentValues getValues() {
        // Created on first use, which also rebuilds it after deserialization.
        if (values == null) {
            values = new ContentValues();
        }
        return values;
    }

    /** 从游标当前行读取数据 */
    public void setValues(Cursor c) {
        ContentValues cv = getValues();
        // Clearing first ensures no column left over from a previous row survives.
        cv.clear();
        for (int i = 0; i < c.getColumnCount(); i++) {
            String name = c.getColumnName(i);
            Object value = getColFromCursor(c, i, c.getType(i));
            // A column named rid (any case) that reads as an integer fills the rid field and is
            // kept out of the values.
            if ("rid".equalsIgnoreCase(name) && value instanceof Long) {
                rid = (Long) value;
                continue;
            }
            if (value == null) {
                cv.putNull(name);
            } else if (value instanceof Long) {
                cv.put(name, (Long) value);
            } else if (value instanceof Double) {
                cv.put(name, (Double) value);
            } else if (value instanceof byte[]) {
                cv.put(name, (byte[]) value);
            } else {
                cv.put(name, value.toString());
            }
        }
    }

    /**
     * 按类型读取列值
     *
     * @param type Cursor.FIELD_TYPE_*
     */
    public static Object getColFromCursor(Cursor c, int index, int type) {
        // SQL NULL becomes Java null whatever the declared type.
        if (c.isNull(index)) {
            return null;
        }
        switch (type) {
        case Cursor.FIELD_TYPE_INTEGER:
            return c.getLong(index);
        case Cursor.FIELD_TYPE_FLOAT:
            return c.getDouble(index);
        case Cursor.FIELD_TYPE_BLOB:
            return c.getBlob(index);
        case Cursor.FIELD_TYPE_NULL:
            return null;
        default:
            return c.getString(index);
        }
    }
}
