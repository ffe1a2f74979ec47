/*
 * Turns a cursor's rows into objects through the subclass's readRow, then closes the cursor in a
 * finally block, so the cursor is released even when readRow throws; callers must not use the
 * cursor afterwards.
 */
package com.melvenix.android.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 将查询结果的各行读成T对象，读完关闭cursor。cursor为null时视为没有数据。
 */
public abstract class CursorRowReader<T> {

    /** cursor当前所在行的对象 */
    protected abstract T readRow(Cursor cursor);

    /** 所有行的对象，按顺序 */
    public final List<T> readAllRows(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        if (cursor == null) {
            return list;
        }
        try {
            // moveToNext goes on from the cursor's current position, so a fresh cursor yields
            // every row, while a cursor already moved yields only the rows left.
            while (cursor.moveToNext()) {
                list.add(readRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 第一行的对象，没有时为null */
    public final T readFirstRow(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            // moveToFirst returns false on an empty cursor, which gives null; only one row is read
            // even when more exist.
            return cursor.moveToFirst() ? readRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
