/*
 * Keeps one SQLite database for the app behind a lazily built singleton and gives static helpers
 * to create, read, update and delete rows of Store objects. Each Store supplies its table name,
 * column list, create statement and value mapping, and must be registered before the database is
 * opened, because the nested open helper builds or migrates tables from that registry. The
 * constructor clears the registry, registers the built-in cache tables plus any stores handed to
 * init, then opens a writable and a readable handle. On a version change, every registered table
 * whose create statement differs is rebuilt, and the columns that the old and new layouts share
 * are copied across.
 */
package com.dornemex.eas.eclite.commons.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ContactTypeCacheItem;
import com.dornemex.eas.eclite.cache.DepartmentTypeCacheItem;
import com.dornemex.eas.eclite.cache.DraftCacheItem;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.InviteCacheItem;
import com.dornemex.eas.eclite.cache.LocalAppCacheItem;
import com.dornemex.eas.eclite.cache.MsgAttachCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.cache.NewColleaguesCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PortalAppCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StoreManager {
    public static final String TAG = "StoreManager";
    private static StoreManager instance;

    /**
     * Every store whose table onCreate and onUpgrade manage, in registration order; regStore
     * appends here.
     */
    static List<Store> regedStores = new ArrayList<Store>();

    /**
     * 增量模式注册的store
     */
    static List<Store> addStores = new ArrayList<Store>();

    public static String DB_NAME = "appdb";
    public static String DB_PATH = "";
    public static int DB_VERSION = 2;

    /**
     * Maps a store name to the column array from genCOLS; a later registration under the same name
     * replaces the entry.
     */
    static HashMap<String, String[]> COLS_MAPPER = new HashMap<String, String[]>();

    /**
     * init时传入的store，需要在打开数据库之前注册
     */
    private static Store[] initStores = new Store[0];

    /**
     * Builds the manager on first use with the application context; after reset or cleanup has
     * nulled the instance, the next call builds a new one and reopens the database.
     */
    public static StoreManager getInstance() {
        synchronized (StoreManager.class) {
            if (instance == null)
                instance = new StoreManager(AndroidUtils.appCtx());
        }
        return instance;
    }

    private SQLiteDatabase db;
    private SQLiteDatabase dbReadOnly;
    private DBOpenHelper dbOpenHelper;

    public static String[] getCOLS(String storeName) {
        return COLS_MAPPER.get(storeName);
    }

    /**
     * The stores must be set before construction, since the constructor registers them just before
     * the open helper may create or upgrade tables.
     */
    public static void init(Context ctx, Store... stores) {
        initStores = stores;
        instance = new StoreManager(ctx);
    }

    public static void regStores(Store... stores) {
        for (Store s : stores) {
            regStore(s);
        }
    }

    /**
     * A store registered twice is appended to the list twice, while its column entry is simply
     * overwritten.
     */
    public static void regStore(Store s) {
        COLS_MAPPER.put(s.getStoreName(), s.genCOLS());
        regedStores.add(s);
    }

    /**
     * Stores added here are registered as usual and also kept apart, so createTable can build
     * their tables in a database that already exists.
     */
    public static void addStore(Store s) {
        addStores.add(s);
        regStore(s);
    }

    /**
     * Empties all three registries, so registration has to be repeated afterwards; the constructor
     * does exactly this before registering.
     */
    public static void clear() {
        COLS_MAPPER.clear();
        regedStores.clear();
        addStores.clear();
    }

    /**
     * These setters only take effect for a helper built after they are called, because
     * DBOpenHelper reads the static fields when it is constructed.
     */
    public static void dbName(String dbName) {
        DB_NAME = dbName;
    }

    public static void dbVersion(int version) {
        DB_VERSION = version;
    }

    public static void dbPath(String path) {
        DB_PATH = path;
    }

    public static SQLiteDatabase db() {
        return getInstance().getDb();
    }

    /**
     * Empty hook called at the end of both onCreate and onUpgrade with the database being set up.
     */
    protected static void initDB(Context context, DBOpenHelper dbHelper, SQLiteDatabase db) {
    }

    /**
     * Order matters: registration must finish before initDBOpenHelper opens the database, because
     * creation and migration walk regedStores. The trailing establishDb finds both handles already
     * open and does nothing.
     */
    private StoreManager(Context context) {
        StoreManager.clear();
        // 每次增加表后都可以在这里设置
        StoreManager.regStores(DraftCacheItem.DUMY, GroupCacheItem.DUMY, MsgCacheItem.DUMY, ParticipantCacheItem.DUMY, PersonCacheItem.DUMY,
                InviteCacheItem.DUMY, PublicGroupCacheItem.DUMY, MsgAttachCacheItem.DUMY, NewColleaguesCacheItem.DUMY, LocalAppCacheItem.DUMY,
                PortalAppCacheItem.DUMY, PublicAccountCacheItem.DUMY, ContactTypeCacheItem.DUMY, DepartmentTypeCacheItem.DUMY, TodoMsgStatusCacheItem.DUMY,
                MsgUnreadCacheItem.DUMY);
        StoreManager.regStores(initStores);
        initDBOpenHelper(context);
        establishDb();
    }

    public void initDBOpenHelper(Context context) {
        dbOpenHelper = new DBOpenHelper(context, DB_PATH, DB_NAME, DB_VERSION);
        // Closes any handles left open before the new helper opens fresh ones. It also nulls the
        // static instance, but during construction the caller assigns the new object right after
        // the constructor returns.
        cleanup();
        establishDb();
    }

    /**
     * Each handle is opened only when its field is null, so repeated calls are cheap, and after
     * cleanup the next getDb or getReadOnlyDb reopens it.
     */
    private void establishDb() {
        if (this.db == null) {
            this.db = this.dbOpenHelper.getWritableDatabase();
        }
        if (this.dbReadOnly == null) {
            this.dbReadOnly = this.dbOpenHelper.getReadableDatabase();
        }
    }

    /**
     * Only handles that are still open are closed and nulled; the static reference is dropped in
     * every case.
     */
    public void cleanup() {
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
            this.db = null;
        }
        if (this.dbReadOnly != null && this.dbReadOnly.isOpen()) {
            this.dbReadOnly.close();
            this.dbReadOnly = null;
        }
        instance = null;
    }

    public SQLiteDatabase getDb() {
        establishDb();
        return db;
    }

    public SQLiteDatabase getReadOnlyDb() {
        establishDb();
        return dbReadOnly;
    }

    /**
     * Each store is inserted on its own, so an exception stops the loop and leaves the earlier
     * rows in place.
     */
    public static void insertAll(Store[] all) throws Exception {
        for (Store store : all) {
            insert(store);
        }
    }

    public static void insertAll(List<? extends Store> all) throws Exception {
        for (Store store : all) {
            insert(store);
        }
    }

    /**
     * 增量模式建表
     */
    public static void createTable() {
        // One try wraps the whole loop, so the first SQLException is logged and the remaining
        // added stores are skipped.
        try {
            for (Store s : addStores) {
                String ddl = s.getCreateSQL();
                if (StringUtils.isBlank(ddl)) {
                    continue;
                }
                LogUtil.i(TAG, ddl);
                // Uses the writable handle field directly, so it expects the database to be open
                // already.
                StoreManager.getInstance().db.execSQL(ddl);
                // 如果再创建完成表的时候需要做一个事情的话，可以实现Store的getPostCreatSQL方法
                String postCreatSQL = s.getPostCreatSQL();
                if (!StringUtils.isBlank(postCreatSQL)) {
                    LogUtil.i(TAG, postCreatSQL.toString());
                    StoreManager.getInstance().db.execSQL(postCreatSQL.toString());
                }
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "appdb create error:", e);
        }
    }

    public static void insert(Store store) throws Exception {
        // The row id returned by SQLiteDatabase.insert is written back into the store, and -1
        // means the insert failed. update and delete later depend on this rid.
        store.rid = StoreManager.getInstance().db.insert(store.getStoreName(), null, store.getValues());
    }

    public static void update(Store store) throws Exception {
        // Matches by the rid value placed straight into the where clause, so a store that has not
        // been inserted or loaded targets whatever rid it currently holds.
        StoreManager.getInstance().db.update(store.getStoreName(), store.getValues(), "rid=" + store.rid, null);
    }

    public static void delete(Store store) throws Exception {
        StoreManager.getInstance().db.delete(store.getStoreName(), "rid=" + store.rid, null);
    }

    public static void deleteAll(Store store) throws Exception {
        // A null where clause removes every row of the store's table; the store passed in only
        // supplies the table name.
        StoreManager.getInstance().db.delete(store.getStoreName(), null, null);
    }

    public static void deleteByCondition(Store store, String conditionStr) {
        StoreManager.getInstance().db.delete(store.getStoreName(), conditionStr, null);
    }

    public static void execSQL(String sql, Object[] bindArgs) {
        StoreManager.getInstance().db.execSQL(sql, bindArgs);
    }

    /**
     * Builds one map per row, keyed by column name. With types null every value is read as a
     * string; otherwise types[j] picks the reader for column j, so the array needs an entry for
     * each returned column. The casts to T are unchecked, so the caller's T must match what is
     * read.
     */
    public static <T> List<Map<String, T>> rawQuery(String sql, String[] selectionArgs, int[] types) {
        Cursor c = null;
        List<Map<String, T>> datas = new LinkedList<Map<String, T>>();
        try {
            c = StoreManager.getInstance().db.rawQuery(sql, selectionArgs);
            int numRows = c.getCount();
            // The row count is taken first and the loop runs exactly that many times, so an empty
            // result gives an empty list.
            c.moveToFirst();

            for (int i = 0; i < numRows; ++i) {
                Map<String, T> data = new HashMap<String, T>();
                for (int j = 0; j < c.getColumnCount(); j++) {
                    if (types == null)
                        data.put(c.getColumnName(j), (T) c.getString(j));
                    else
                        data.put(c.getColumnName(j), (T) Store.getColFromCursor(c, j, types[j]));
                }
                datas.add(data);
                c.moveToNext();
            }
        } finally {
            // The cursor is closed in finally, so it is released even when reading a column
            // throws.
            if (c != null && !c.isClosed())
                c.close();
        }
        return datas;
    }

    public static List<Map<String, String>> rawQuery(String sql, String[] selectionArgs) {
        return rawQuery(sql, selectionArgs, null);
    }

    /**
     * Returns the integer in the first column of the first row, for example from a select count(*)
     * query, so the query must return at least one row.
     */
    public static int count(String sql, String[] selectionArgs) {
        Cursor c = null;
        try {
            c = StoreManager.getInstance().db.rawQuery(sql, selectionArgs);
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    /**
     * The rid is bound as a string argument, so a null rid becomes the text "null" and matches
     * nothing.
     */
    public static <T extends Store> T findUnique(T s, Long rid) throws Exception {
        return findUniqueByCondition(s, "rid=?", new String[] { String.valueOf(rid) });
    }

    public static <T extends Store> T findUniqueByCondition(T s, String selections, String[] selectionArgs) throws Exception {
        List<T> dl = findByConditions(s, selections, selectionArgs);
        // Returns the first row found, or null when there is none; any further matches are
        // ignored.
        return dl.isEmpty() ? null : dl.get(0);
    }

    /**
     * The store passed in acts only as a template that supplies the table, the columns and the
     * class to instantiate.
     */
    public static <T extends Store> List<T> findAll(T store) throws Exception {
        return findByConditions(store, null, null, null);
    }

    public static <T extends Store> List<T> findAll(T store, String orderBy) throws Exception {
        return findByConditions(store, null, null, orderBy);
    }

    public static <T extends Store> List<T> findByConditions(T store, String selections, String[] selectionArgs) throws Exception {
        return findByConditions(store, selections, selectionArgs, null);
    }

    public static <T extends Store> List<T> findByConditions(T store, String selections, String[] selectionArgs, String orderBy) throws Exception {
        Cursor c = null;

        try {
            // Reads only the columns from the store's getCOLS, so setValues has to cope with that
            // same column set.
            c = StoreManager.getInstance().db.query(store.getStoreName(), store.getCOLS(), selections, selectionArgs, null, null, orderBy);
            return cursor2stores(store, c);
        } catch (SQLException e) {
            LogUtil.v(TAG, store.getStoreName(), e);
            // The SQLException is logged and wrapped in a plain Exception carrying its message, so
            // callers catch Exception and not SQLException.
            throw new Exception("Query data error,caused:" + e.getMessage());
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    private static <T extends Store> List<T> cursor2stores(T store, Cursor c) throws Exception {
        LinkedList<T> ret = new LinkedList<T>();
        int numRows = c.getCount();
        c.moveToFirst();

        for (int i = 0; i < numRows; ++i) {
            @SuppressWarnings("unchecked")
            T bean = (T) store.getClass().newInstance();
            // setValues reads the current row, so it must run before moveToNext advances the
            // cursor.
            bean.setValues(c);
            c.moveToNext();
            ret.add(bean);
        }
        return ret;
    }

    /**
     * Static version of cleanup that does nothing when no instance exists; the next getInstance
     * call builds a new manager.
     */
    public static void reset() {
        if (null != instance) {
            if (instance.db != null && instance.db.isOpen()) {
                instance.db.close();
                instance.db = null;
            }
            if (instance.dbReadOnly != null && instance.dbReadOnly.isOpen()) {
                instance.dbReadOnly.close();
                instance.dbReadOnly = null;
            }
            instance = null;
        }
    }

    /**
     * Creates and migrates the schema from the stores in regedStores at the time the database is
     * opened.
     */
    public static class DBOpenHelper extends XTSDSQLiteOpenHelper {

        private Context context;

        public DBOpenHelper(Context context, String path, String dbName, int version) {
            // Passes the static StoreManager settings to the superclass, not the constructor's own
            // parameters, so any path, name or version change must go through the static setters
            // first.
            super(context, StoreManager.DB_PATH, StoreManager.DB_NAME, null, StoreManager.DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new database has no cached rows, so the stored group fetch time and person update
            // time are reset to force a full reload from the server.
            ShellSPConfigModule.getInstance().putString(ShellContextParamsModule.getInstance().getCurCust3gNo(), "group_last_fetch_time", "");
            Cache.cacheLastUpdatePersonInfoUpdateTime("");

            try {
                // The try covers all stores, so one failing statement is logged and stops table
                // creation for the stores after it.
                for (Store s : StoreManager.regedStores) {
                    String ddl = s.getCreateSQL();
                    if (StringUtils.isBlank(ddl)) {
                        continue;
                    }
                    LogUtil.i(TAG, ddl);
                    db.execSQL(ddl);
                    // 如果再创建完成表的时候需要做一个事情的话，可以实现Store的getPostCreatSQL方法
                    String postCreatSQL = s.getPostCreatSQL();
                    if (!StringUtils.isBlank(postCreatSQL)) {
                        LogUtil.i(TAG, postCreatSQL.toString());
                        db.execSQL(postCreatSQL.toString());
                    }
                }
                initDB(context, this, db);

            } catch (SQLException e) {
                LogUtil.e(TAG, "appdb create error:", e);
            }

        }

        /**
         * Works on the database passed in, so rows can be written during onCreate or onUpgrade
         * before the manager's own handles exist.
         */
        private void insert(Store store, SQLiteDatabase db) throws Exception {
            store.rid = db.insert(store.getStoreName(), null, store.getValues());
        }

        public void insertAll(List<? extends Store> all, SQLiteDatabase db) throws Exception {
            for (Store store : all) {
                insert(store, db);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Sync markers are reset on every upgrade, so groups and person info are fetched again
            // whatever the schema change was.
            ShellSPConfigModule.getInstance().putString(ShellContextParamsModule.getInstance().getCurCust3gNo(), "group_last_fetch_time", "");
            Cache.clearGroupLastFetchTime();
            Cache.cacheLastUpdatePersonInfoUpdateTime("");// 数据库更新时，强制刷新个人信息
            if (db.getVersion() < 86) {
                Cache.clearGroupLastFetchTime();
            }
            LogUtil.i(TAG, "db update  oldversion:" + oldVersion + "   newversion:" + newVersion);
            Cursor cursor = null;
            Map<String, String> tbl = new HashMap<String, String>();

            try {
                // Collects each existing table's name and its stored create statement, so they can
                // be compared with what each store now declares.
                cursor = db.rawQuery("select name, sql from sqlite_master where type=?", new String[] { "table" });
                cursor.moveToFirst();

                int numRows = cursor.getCount();

                for (int i = 0; i < numRows; ++i) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String sql = cursor.getString(cursor.getColumnIndex("sql"));
                    tbl.put(name, sql);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                LogUtil.v(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            for (Store s : StoreManager.regedStores) {
                boolean isNewTable = false;
                if (tbl.containsKey(s.getStoreName())) {
                    // Exact string comparison: the table is skipped only when the store's create
                    // statement matches the text SQLite stored, so even a whitespace change
                    // triggers a rebuild.
                    if (s.getCreateSQL().equals(tbl.get(s.getStoreName()))) {
                        LogUtil.i(TAG, s.getStoreName() + " not need update");
                        continue;
                    }
                } else {
                    isNewTable = true;
                }

                // 字段可能会修改，所以先要把数据导到临时表，如果不需要校正数据，就不用move了
                boolean movedToTmpTable = false;

                // 不是新表。需要将旧表保存起来，因为字段名可能会不同
                if (!isNewTable) {
                    try {
                        // Renaming keeps the old rows so they can be copied; if the rename fails,
                        // the table is dropped and its data is lost.
                        db.execSQL("ALTER TABLE " + s.getStoreName() + " RENAME TO " + s.getStoreName() + "_tmp");
                        movedToTmpTable = true;
                        LogUtil.i(TAG, "move " + s.getStoreName() + " to tmptable");
                    } catch (Exception e) {
                        LogUtil.i(TAG, "DROP TABLE IF EXISTS " + s.getStoreName());
                        db.execSQL("DROP TABLE IF EXISTS " + s.getStoreName());
                    }
                }
                // 重新建一张新表
                String ddl = s.getCreateSQL();
                LogUtil.i(TAG, ddl);
                db.execSQL(ddl);

                // 将临时表中新旧表共有的列的数据导过来
                if (movedToTmpTable) {
                    Set<String> newColNames = new HashSet<String>();
                    try {
                        // Selecting with limit 1 still reports the column names when the new table
                        // is empty, which is the normal case just after creation.
                        cursor = db.rawQuery("select * from " + s.getStoreName() + " limit 1", new String[0]);
                        cursor.moveToFirst();
                        String[] newColName = cursor.getColumnNames();
                        for (String s1 : newColName) {
                            newColNames.add(s1.toLowerCase(Locale.US));
                        }
                    } catch (Exception e) {
                        LogUtil.v(TAG, e.getMessage(), e);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }

                    String selects = "";
                    try {
                        cursor = db.rawQuery("select * from " + s.getStoreName() + "_tmp" + " limit 1", new String[0]);
                        cursor.moveToFirst();
                        String[] colName = cursor.getColumnNames();
                        for (String s1 : colName) {
                            s1 = s1.toLowerCase(Locale.US);
                            // Keeps only the columns present in both tables, in old-table order.
                            // For example, old columns rid, name, age and new columns rid, name,
                            // title give selects = "rid,name".
                            if (newColNames.contains(s1)) {
                                if (selects.length() > 0)
                                    selects += ",";
                                selects += s1;
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.v(TAG, e.getMessage(), e);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }

                    // 只需要将需要的字段拷过来，其他不要的就扔掉
                    if (selects.length() > 0) {
                        LogUtil.i(TAG, "move " + s.getStoreName() + " data");
                        db.execSQL("insert into " + s.getStoreName() + " (" + selects + ") select " + selects + " from " + s.getStoreName() + "_tmp");
                    }

                    db.execSQL("DROP TABLE IF EXISTS " + s.getStoreName() + "_tmp");
                    LogUtil.i(TAG, "DROP " + s.getStoreName() + " tmptable");
                }
                // 执行建表后的附加语句
                String postCreatSQL = s.getPostCreatSQL();
                // The post-create statement runs for both new and rebuilt tables, after any data
                // has been copied back.
                if (!StringUtils.isBlank(postCreatSQL)) {
                    LogUtil.i(TAG, postCreatSQL.toString());
                    db.execSQL(postCreatSQL.toString());
                }
            }
            // 版本昇级的时候需要需处理的部分，可以写在如下的逻辑中
            if (oldVersion < 34) {
                String sql = "update GroupCacheItem set lastChangedTime = lastMsgSendTime";
                db.execSQL(sql);
            }

            if(oldVersion < 36)
            {
                ECUtils.clearPersonIndex();
            }
            
            if(oldVersion < 55)
            {
                String sql = "update GroupCacheItem set stickFlag=10 where groupType=8";
                db.execSQL(sql);
            }
            // The hook runs last, once the schema and data fixes are in place, just as at the end
            // of onCreate.
            initDB(context, this, db);
        }
    }
}
