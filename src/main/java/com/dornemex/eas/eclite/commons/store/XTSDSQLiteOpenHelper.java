/*
 * Opens a SQLite database at a caller-chosen directory by passing a full file path as the database
 * name to SQLiteOpenHelper. It falls back to the plain name, and so to the app's default database
 * location, when no path is given or the directory cannot be written.
 */
package com.dornemex.eas.eclite.commons.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;

/**
 * 可以把数据库放在指定目录（如SD卡）下的SQLiteOpenHelper；目录为空时使用应用默认的数据库目录。
 */
public abstract class XTSDSQLiteOpenHelper extends SQLiteOpenHelper {

    public XTSDSQLiteOpenHelper(Context context, String path, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, dbFile(path, name), factory, version);
    }

    private static String dbFile(String path, String name) {
        // An empty or null path keeps the plain name, which uses the default database directory.
        if (TextUtils.isEmpty(path)) {
            return name;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            // The mkdirs result is ignored; the isDirectory and canWrite checks below decide
            // whether the directory is used.
            dir.mkdirs();
        }
        // 目录不可用（如SD卡未挂载）时退回默认目录
        if (!dir.isDirectory() || !dir.canWrite()) {
            return name;
        }
        // The absolute path of name inside the directory is passed to SQLiteOpenHelper in place of
        // the bare name.
        return new File(dir, name).getAbsolutePath();
    }
}
