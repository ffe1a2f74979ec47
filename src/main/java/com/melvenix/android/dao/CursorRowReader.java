package com.melvenix.android.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of a query result as objects of T, then closes the cursor. A null cursor has no rows.
 */
public abstract class CursorRowReader<T> {

    /** the object of the row the cursor is on */
    protected abstract T readRow(Cursor cursor);

    /** the objects of all the rows, in order */
    public final List<T> readAllRows(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(readRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** the object of the first row, null when there is none */
    public final T readFirstRow(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? readRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
