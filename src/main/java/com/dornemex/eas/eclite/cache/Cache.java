/*
 * Static facade over the app's local cache. Group, message and person rows go to SQLite tables
 * through StoreManager.db() and the *CacheItem helpers, while small settings and timestamps go to
 * preference stores. Batch writers wrap the per-item writers in one database transaction and stop
 * early once DfineAction.insertEnable is false. Person readers run raw SQL against PersonCacheItem
 * or PublicAccountCacheItem, walk the cursor, skip repeated row ids and the current user, and map
 * rows to T9SearchResult or PersonDetail. Entries written through ShellSPConfigModule take a scope
 * string first, usually the current cust3gNo from shellContext, while AppSPConfigModule entries
 * are global. getPerson keeps an in-memory LRU over PersonCacheItem, and updatePersonCache evicts
 * from it.
 */
package com.dornemex.eas.eclite.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.melvenix.android.data.TaskCategory;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.AndroidUtils;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.t9.T9SearchResult;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Every member is static, so all callers share the one LRU map and context handle declared below.
 */
public class Cache {

    /**
     * This is a compile-time true constant, so every if (CACHE_ENABLED) guard always runs its
     * body. The getters, the save* methods and the query methods do not check it at all.
     */
    public static final boolean CACHE_ENABLED = true;

    /**
     * This key and LAST_3G_NO and HAS_ORG_TREE go to the global AppSPConfigModule store. Most of
     * the other keys are written through ShellSPConfigModule with an account scope.
     */
    public static final String LAST_LOGIN_USER_NAME = "last_login_user_name";

    public static final String LAST_3G_NO = "last_3g_no";

    /**
     * This version number is stored as an int under the current cust3gNo and is read back by
     * getCacheDBVersion.
     */
    public static final String CACHE_DB_VERSIOIN = "cache_db_version";

    /**
     * clearCache resets this version to 0 before it deletes the PersonCacheItem rows.
     */
    public static final String CACHE_T9_DATA_VERSIOIN = "cache_t9_data_version";

    /**
     * Holds a long written as a decimal string; getLastUpdatePersonInfoTime parses it back and
     * falls back to 0.
     */
    public static final String LAST_UPDATE_PERSON_INFO_TIME = "last_update_person_info_time";

    public static final String LAST_UPDATE_PERSON_INFO_UPDATETIME = "last_update_person_info_updatetime";

    public static final String LAST_UPDATE_TIME = "last_update_time";

    public static final String ENABLE_PHONE_RECEIVER = "enable_phone_receiver";

    public static final String USE_HEADPHONE = "use_headphone";

    public static final String LAST_CAMERA_IMGFILENAME = "last_camera_imgfilename";

    public static final String QUICK_SEND_IMG = "quick_send_img";

    public static final String HAS_ORG_TREE = "has_org_tree";

    /**
     * The first argument of the put and fetch calls for this key is the public account id, not the
     * cust3gNo. clearCache also removes every shared-preference key that starts with this text.
     */
    public static final String CACHE_PUBLIC_ACCOUNT_UNREADCOUNT = "cache_public_account_unreadcount";

    public static final String ENABLE_SHOW_PUSHDIALOG = "enable_show_pushdialog";

    /**
     * clearCache removes keys by prefix match on this text, so scoped variants such as this key
     * plus a suffix are removed as well.
     */
    public static final String GROUP_LAST_FETCH_TIME = "group_last_fetch_time";

    public static final String ENABLE_SHOWICON_STATUS = "enable_showicon_status";

    /**
     * In-memory person cache used by getPerson. Keys are the decimal string of the PersonCacheItem
     * row id, for example id 42 gives "42", and it holds up to 2000 entries.
     */
    private static LruCache<String, PersonDetail> t9PersonCache = new LruCache<String, PersonDetail>(2000);

    /**
     * The singleton is captured once at class load. Each call still asks it for getCurCust3gNo(),
     * so the preference scope follows whatever account is current at call time.
     */
    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();

    public static void cacheGroup(Group g) {
        // Defaults savePersonCache to true, so writing a single group also refreshes its person
        // cache entries.
        cacheGroup(g, true);
    }

    public static void cacheGroup(Group g, boolean savePersonCache) {
        if (CACHE_ENABLED) {
            // GroupCacheItem chooses between insert and update and receives savePersonCache
            // unchanged.
            GroupCacheItem.insertOrUpdate(g, savePersonCache);
        }
    }

    public static void cacheGroups(List<Group> groups, boolean savePersonCache) {
        if (CACHE_ENABLED) {
            // The start time is taken before the transaction so the log line covers the whole
            // batch.
            long t = System.currentTimeMillis();
            int len = groups.size();
            // One transaction around all the per-group writes keeps the batch atomic. It also
            // avoids a separate commit for each row.
            StoreManager.getInstance().getDb().beginTransaction();
            try {
            for (Group g : groups) {
                // If the global insert switch goes false partway through, the method returns at
                // once. The finally block then ends the transaction without
                // setTransactionSuccessful, so SQLite rolls back the groups already written in
                // this call, and the timing log is skipped.
                if (!DfineAction.insertEnable) {
                    return;
                }
                cacheGroup(g, savePersonCache);
            }
            // The batch is marked successful only after every group was written. Any exception
            // from cacheGroup skips this line, so endTransaction rolls the batch back.
            StoreManager.getInstance().getDb().setTransactionSuccessful();
            } finally {
                StoreManager.getInstance().getDb().endTransaction();
            }
            // An empty list still opens and commits an empty transaction, but nothing is logged.
            if (len > 0)
                LogUtil.i("CACHE", "cache group(" + len + ") use:" + (System.currentTimeMillis() - t));
        }
    }

    public static void cacheLastLoginUserName(String username) {
        if (CACHE_ENABLED) {
            // The value is stored globally with no account scope, so it survives switching
            // accounts.
            AppSPConfigModule.getInstance().putString(LAST_LOGIN_USER_NAME, username);
        }
    }

    public static void cacheLast3GNo(String no) {
        if (CACHE_ENABLED) {
            AppSPConfigModule.getInstance().putString(LAST_3G_NO, no);
        }
    }

    public static void cacheLastUpdatePersonInfoTime(long time) {
        if (CACHE_ENABLED) {
            // The long is stored as a string such as "1700000000000" under the current account.
            ShellSPConfigModule.getInstance().putString(shellContext.getCurCust3gNo(), LAST_UPDATE_PERSON_INFO_TIME,
                    "" + time);
        }
    }

    public static void cacheLastUpdatePersonInfoUpdateTime(String updatetime) {
        if (CACHE_ENABLED) {
            ShellSPConfigModule.getInstance().putString(shellContext.getCurCust3gNo(),
                    LAST_UPDATE_PERSON_INFO_UPDATETIME, updatetime);
        }
    }

    public static void cacheMessage(String groupid, RecMessageItem msg) {
        if (CACHE_ENABLED) {
            // The plain message row is written first, whatever the sender.
            MsgCacheItem.insertOrUpdate(groupid, msg);
            if ("XT-10001".equals(msg.fromUserId)) {
                TodoMsgStatusCacheItem.insertOrUpdate(groupid, msg, true);
                AndroidUtils.appCtx().sendBroadcast(new Intent("todomsg_unread_status_note"));
            }
        }
    }

    public static void cacheMessages(String groupid, String updateTime, List<RecMessageItem> msgs) {
        // Passes an empty publicid, so any updateTime given is recorded on GroupCacheItem rather
        // than PublicGroupCacheItem.
        cacheMessages("", groupid, updateTime, msgs);
    }

    public static void cacheMessages(String publicid, String groupid, String updateTime, List<RecMessageItem> msgs) {
        if (CACHE_ENABLED) {
            // Each cacheMessage call, and any broadcast it sends, runs inside this one
            // transaction.
            StoreManager.getInstance().getDb().beginTransaction();
            try {
            for (RecMessageItem msg : msgs) {
                // As in cacheGroups, an early return rolls back the messages written so far. It
                // also skips the last-update-time step below.
                if (!DfineAction.insertEnable) {
                    return;
                }
                cacheMessage(groupid, msg);
            }
            StoreManager.getInstance().getDb().setTransactionSuccessful();
            } finally {
                StoreManager.getInstance().getDb().endTransaction();
            }
            // The group's last update time moves forward only after the message batch has
            // committed. A blank updateTime leaves it unchanged.
            if (!StringUtils.isBlank(updateTime)) {
                // A blank publicid selects the ordinary group table; any other value selects the
                // public group table, keyed by the same groupid.
                if (StringUtils.isBlank(publicid)) {
                    GroupCacheItem.updateLastUpdateTime(groupid, updateTime);
                } else {
                    PublicGroupCacheItem.updateLastUpdateTime(groupid, updateTime);
                }
            }
        }
    }

    public static void clearCache(Context ctx, boolean clearPersonCache) {
        try {
            // This opens one shared-preferences file by its literal name, separate from the
            // ShellSPConfigModule and AppSPConfigModule calls used elsewhere.
            SharedPreferences sp = ctx.getSharedPreferences("EMP_SHELL_SP_KEY_", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Each delete with a null where-clause empties the whole table. These run in order
            // outside any explicit transaction, so an exception stops the rest and is swallowed by
            // the catch below.
            StoreManager.db().delete("MsgCacheItem", null, null);
            StoreManager.db().delete("GroupCacheItem", null, null);
            StoreManager.db().delete("InviteCacheItem", null, null);
            StoreManager.db().delete("ParticipantCacheItem", null, null);
            StoreManager.db().delete("PublicGroupCacheItem", null, null);
            StoreManager.db().delete("MsgAttachCacheItem", null, null);
            StoreManager.db().delete("NewColleaguesCacheItem", null, null);
            StoreManager.db().delete("PublicAccountCacheItem", null, null);
            StoreManager.db().delete("AppCacheData", null, null);
            StoreManager.db().delete("LocalAppCacheData", null, null);
            // Keys are matched by prefix, so every scoped variant of the two keys is queued for
            // removal. The removals take effect only at editor.commit().
            Map<String, ?> data = sp.getAll();
            Set<String> ks = data.keySet();
            for (String k : ks) {
                if (k.startsWith(GROUP_LAST_FETCH_TIME) || k.startsWith(CACHE_PUBLIC_ACCOUNT_UNREADCOUNT)) {
                    editor.remove(k);
                }
            }
            // Person data is dropped only on request. The T9 data version is reset to 0 first, so
            // a later version check sees the data as missing.
            if (clearPersonCache) {
                Cache.saveCacheT9DataVersion(0);
                StoreManager.db().delete("PersonCacheItem", null, null);
                // Counts the person rows again right after the delete; the result is only logged
                // and is expected to be 0.
                int countAll = Cache.getAllPersonSize();
                LogUtil.i("dalvikvm-T9", "countAll:" + countAll);
                // These remove the bare key names from this preference file. The account-scoped
                // value is also blanked through cacheLastUpdatePersonInfoUpdateTime("") two lines
                // below.
                editor.remove(LAST_UPDATE_PERSON_INFO_TIME);
                editor.remove(LAST_UPDATE_PERSON_INFO_UPDATETIME);
                LogUtil.i("dalvikvm-T9", "清除人员数据更新时间:" + Cache.getLastUpdatePersonInfoUpdateTime());
                Cache.cacheLastUpdatePersonInfoUpdateTime("");
            }
            // All queued key removals are applied here in one commit. If any earlier step throws,
            // no preference change from this method is committed.
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static void clearGroupLastFetchTime() {
        // The value is blanked rather than removed, so getGroupLastFetchTime returns an empty
        // string afterwards.
        ShellSPConfigModule.getInstance().putString(ShellContextParamsModule.getInstance().getCurCust3gNo(),
                GROUP_LAST_FETCH_TIME, "");
    }

    public static void deleteMessage(String groupid, RecMessageItem def) {
        if (CACHE_ENABLED) {
            MsgCacheItem.delete(groupid, def);
        }
    }

    public static int getCacheDBVersion() {
        // Reads with fectchInt and the current account scope; what it returns for a missing key
        // depends on ShellSPConfigModule.
        return ShellSPConfigModule.getInstance().fectchInt(shellContext.getCurCust3gNo(), CACHE_DB_VERSIOIN);
    }

    public static int getCacheT9DataVersion() {
        return ShellSPConfigModule.getInstance().fectchInt(shellContext.getCurCust3gNo(), CACHE_T9_DATA_VERSIOIN);
    }

    public static int getAllPersonSize() {
        Cursor cs = null;
        int rtn = 0;
        try {
            // In SQL LIKE, '_' matches any single character. So 'XT_%' excludes ids beginning
            // "XT-" as well as "XT_", and 'EXT_%' works the same way. hasOpened>=0 drops rows with
            // a negative flag value.
            String sql = "SELECT count(1) c FROM PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.hasOpened>=0";
            cs = StoreManager.db().rawQuery(sql, null);
            // count(1) always yields exactly one row, so numRows is 1 and the value comes from
            // column alias c. The moveToNext call has no effect on the result.
            cs.moveToFirst();
            int numRows = cs.getCount();
            if (numRows > 0) {
                rtn = cs.getInt(cs.getColumnIndex("c"));
                cs.moveToNext();
            }
            LogUtil.i("person count", rtn + "");
            return rtn;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static List<T9SearchResult> getCommonPerson() {
        List<T9SearchResult> rtn = new LinkedList<T9SearchResult>();
        Cursor cs = null;
        Set<Integer> idset = new HashSet<Integer>();
        try {
            // Takes the 200 most recently used matching people, newest first. Rows with a null
            // lastUseTime are excluded, and the same id and prefix rules apply as in
            // getAllPersonSize.
            String sql = "SELECT p.id,p.personId FROM PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.hasOpened>=0 and p.lastUseTime is not null ORDER BY p.lastUseTime DESC limit 200";
            cs = StoreManager.db().rawQuery(sql, null);
            int numRows = cs.getCount();
            cs.moveToFirst();
            // The cursor is walked by count rather than by the return value of moveToNext, so the
            // cursor must start on its first row.
            for (int i = 0; i < numRows; ++i) {
                int id = cs.getInt(cs.getColumnIndex("id"));
                String personid = cs.getString(cs.getColumnIndex("personId"));
                // Skips the literal id "XT-10000" and the signed-in user's id from Me.get(). A
                // null personId throws here; the catch then returns the entries collected so far.
                if (!"XT-10000".equals(personid) && !personid.equals(Me.get().id)) {
                    // idset keeps the first occurrence of each row id, so the result stays in
                    // lastUseTime order with no repeats.
                    if (!idset.contains(id)) {
                        // Only the row id is carried. The display string is empty and the match
                        // positions array has zero entries, so callers resolve the person later,
                        // for example through getPerson(id).
                        T9SearchResult sr = new T9SearchResult("", (int) id, new Integer[0]);
                        idset.add(id);
                        rtn.add(sr);
                    }
                }
                cs.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static List<T9SearchResult> getFavoritePerson() {
        List<T9SearchResult> rtn = new LinkedList<T9SearchResult>();
        Cursor cs = null;
        Set<Integer> idset = new HashSet<Integer>();
        try {
            // ((hasOpened>>1)&1)==1 tests bit 1 of the flag. For example, hasOpened 2 or 6 passes
            // and 4 fails. No ORDER BY is given, so the row order is whatever SQLite returns.
            String sql = "SELECT p.id,p.personId FROM PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.hasOpened>=0 and ((p.hasOpened>>1)&1)==1";
            cs = StoreManager.db().rawQuery(sql, null);
            int numRows = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                int id = cs.getInt(cs.getColumnIndex("id"));
                String personid = cs.getString(cs.getColumnIndex("personId"));
                if (!"XT-10000".equals(personid) && !personid.equals(Me.get().id)) {
                    if (!idset.contains(id)) {
                        T9SearchResult sr = new T9SearchResult("", (int) id, new Integer[0]);
                        idset.add(id);
                        rtn.add(sr);
                    }
                }
                cs.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static List<PersonDetail> getPublicAccountList() {
        List<PersonDetail> rtn = new LinkedList<PersonDetail>();
        Cursor cs = null;
        Set<Integer> idset = new HashSet<Integer>();
        try {
            // ((hasOpened>>2)&1)==1 tests bit 2 of the flag. For example, hasOpened 4 or 6 passes
            // and 2 fails. Unlike the person queries, ids starting with EXT or XT are kept, and
            // the results are sorted by name.
            String sql = "SELECT p.* FROM PersonCacheItem p where p.hasOpened >=0 and ((p.hasOpened>>2)&1)==1 ORDER BY p.name";
            cs = StoreManager.db().rawQuery(sql, null);
            int numRows = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                int id = cs.getInt(cs.getColumnIndex("id"));
                String personid = cs.getString(cs.getColumnIndex("personId"));
                // Only the current user is filtered here; there is no check on "XT-10000" in this
                // method.
                if (!personid.equals(Me.get().id)) {
                    if (!idset.contains(id)) {
                        PersonDetail p = new PersonDetail();
                        p.id = cs.getString(cs.getColumnIndex("personId"));
                        p.wbUserId = cs.getString(cs.getColumnIndex("wbUserId"));
                        p.name = cs.getString(cs.getColumnIndex("name"));
                        p.pinyin = cs.getString(cs.getColumnIndex("pinyin"));
                        p.defaultPhone = cs.getString(cs.getColumnIndex("defaultPhone"));
                        p.department = cs.getString(cs.getColumnIndex("department"));
                        p.jobTitle = cs.getString(cs.getColumnIndex("jobTitle"));
                        p.photoUrl = cs.getString(cs.getColumnIndex("photoUrl"));
                        p.photoId = cs.getString(cs.getColumnIndex("photoId"));
                        p.hasOpened = cs.getInt(cs.getColumnIndex("hasOpened"));
                        p.subscribe = cs.getInt(cs.getColumnIndex("subscribe"));
                        p.reply = cs.getInt(cs.getColumnIndex("reply"));
                        p.canUnsubscribe = cs.getInt(cs.getColumnIndex("canUnsubscribe"));
                        p.note = cs.getString(cs.getColumnIndex("note"));
                        p.identity_postion = "4";
                        // The menu column holds a JSON array text, and each element is parsed into
                        // p.menu with XtMenu.parse.
                        p.menuStr = cs.getString(cs.getColumnIndex("menu"));
                        try {
                            if (p.menuStr != null && !"".equals(p.menuStr)) {
                                JSONArray jsonArr = new JSONArray(p.menuStr);
                                for (int k = 0; k < jsonArr.length(); k++) {
                                    p.menu.add(XtMenu.parse(jsonArr.getJSONObject(k)));
                                }
                            }
                        } catch (Exception e) {
                        }
                        p.identity_postion = "2";
                        idset.add(id);
                        rtn.add(p);
                    }
                }
                cs.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static List<PersonDetail> getAllPublicAccountList() {
        List<PersonDetail> rtn = new LinkedList<PersonDetail>();
        Cursor cs = null;
        Set<Integer> idset = new HashSet<Integer>();
        try {
            // The leading % in both patterns matches the text anywhere in personId. The '_' in
            // '%EXT_%' matches any one character. The parentheses keep the OR inside the bit-2
            // filter.
            String sql = "SELECT p.* FROM PersonCacheItem p where p.hasOpened >=0 and  (personId like '%XT-%' or personId like '%EXT_%') and ((p.hasOpened>>2)&1)==1 ORDER BY p.name";
            cs = StoreManager.db().rawQuery(sql, null);
            int numRows = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                int id = cs.getInt(cs.getColumnIndex("id"));
                String personid = cs.getString(cs.getColumnIndex("personId"));
                if (!personid.equals(Me.get().id)) {
                    if (!idset.contains(id)) {
                        PersonDetail p = new PersonDetail();
                        p.id = cs.getString(cs.getColumnIndex("personId"));
                        p.wbUserId = cs.getString(cs.getColumnIndex("wbUserId"));
                        p.name = cs.getString(cs.getColumnIndex("name"));
                        p.pinyin = cs.getString(cs.getColumnIndex("pinyin"));
                        p.defaultPhone = cs.getString(cs.getColumnIndex("defaultPhone"));
                        p.department = cs.getString(cs.getColumnIndex("department"));
                        p.jobTitle = cs.getString(cs.getColumnIndex("jobTitle"));
                        p.photoUrl = cs.getString(cs.getColumnIndex("photoUrl"));
                        p.photoId = cs.getString(cs.getColumnIndex("photoId"));
                        p.hasOpened = cs.getInt(cs.getColumnIndex("hasOpened"));
                        p.subscribe = cs.getInt(cs.getColumnIndex("subscribe"));
                        p.reply = cs.getInt(cs.getColumnIndex("reply"));
                        p.canUnsubscribe = cs.getInt(cs.getColumnIndex("canUnsubscribe"));
                        p.note = cs.getString(cs.getColumnIndex("note"));
                        p.identity_postion = "4";
                        p.menuStr = cs.getString(cs.getColumnIndex("menu"));
                        try {
                            if (p.menuStr != null && !"".equals(p.menuStr)) {
                                JSONArray jsonArr = new JSONArray(p.menuStr);
                                for (int k = 0; k < jsonArr.length(); k++) {
                                    p.menu.add(XtMenu.parse(jsonArr.getJSONObject(k)));
                                }
                            }
                        } catch (Exception e) {
                        }
                        p.identity_postion = "2";
                        idset.add(id);
                        rtn.add(p);
                    }
                }
                cs.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static List<PersonDetail> getSubscriptionAccountList(int subscribe) {
        List<PersonDetail> rtn = new LinkedList<PersonDetail>();
        Cursor cs = null;
        Set<Integer> idset = new HashSet<Integer>();
        try {
            StringBuilder sql = new StringBuilder();
            // The subscribe value is bound as a string argument instead of being concatenated into
            // the SQL.
            sql.append("SELECT p.* FROM PublicAccountCacheItem p where p.subscribe=? ");
            // For example, subscribe 1 builds "... where p.subscribe=? and canUnsubscribe=1 ORDER
            // BY p.name" with argument "1". Any other value, such as 0, only filters on subscribe.
            if (subscribe == 1) {
                sql.append("and canUnsubscribe=1 ");
            }
            sql.append("ORDER BY p.name");
            cs = StoreManager.db().rawQuery(sql.toString(),
                    new String[] { "" + subscribe });
            int numRows = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                // This reads the PublicAccountCacheItem table, which has a manager column, and
                // fills fewer fields than the PersonCacheItem-based lists.
                int id = cs.getInt(cs.getColumnIndex("id"));
                String personid = cs.getString(cs.getColumnIndex("personId"));
                if (!personid.equals(Me.get().id)) {
                    if (!idset.contains(id)) {
                        PersonDetail p = new PersonDetail();
                        p.id = cs.getString(cs.getColumnIndex("personId"));
                        p.name = cs.getString(cs.getColumnIndex("name"));
                        p.photoUrl = cs.getString(cs.getColumnIndex("photoUrl"));
                        p.photoId = cs.getString(cs.getColumnIndex("photoId"));
                        p.hasOpened = cs.getInt(cs.getColumnIndex("hasOpened"));
                        p.subscribe = cs.getInt(cs.getColumnIndex("subscribe"));
                        p.reply = cs.getInt(cs.getColumnIndex("reply"));
                        p.manager = cs.getInt(cs.getColumnIndex("manager"));
                        p.canUnsubscribe = cs.getInt(cs.getColumnIndex("canUnsubscribe"));
                        p.note = cs.getString(cs.getColumnIndex("note"));
                        p.menuStr = cs.getString(cs.getColumnIndex("menu"));
                        try {
                            if (p.menuStr != null && !"".equals(p.menuStr)) {
                                JSONArray jsonArr = new JSONArray(p.menuStr);
                                for (int k = 0; k < jsonArr.length(); k++) {
                                    p.menu.add(XtMenu.parse(jsonArr.getJSONObject(k)));
                                }
                            }
                        } catch (Exception e) {
                        }
                        idset.add(id);
                        rtn.add(p);
                    }
                }
                cs.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static int getPublicAccountSize() {
        Cursor cs = null;
        int rtn = 0;
        try {
            // This counts the same bit-2 rows as getPublicAccountList, but in SQL only. The
            // current user's row is not excluded as it is in that method's Java loop.
            String sql = "SELECT count(1) c FROM PersonCacheItem p where p.hasOpened >=0 and ((p.hasOpened>>2)&1)==1";
            cs = StoreManager.db().rawQuery(sql, null);
            cs.moveToFirst();
            int numRows = cs.getCount();
            if (numRows > 0) {
                rtn = cs.getInt(cs.getColumnIndex("c"));
                cs.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static List<PersonDetail> getCommonNewPerson() {
        List<PersonDetail> rtn = new LinkedList<PersonDetail>();
        Cursor cs = null;
        Set<Integer> idset = new HashSet<Integer>();
        int size = 0;
        try {
            // Same selection and ordering as getCommonPerson, but it reads all columns so
            // PersonCacheItem.getPersonDetail can build each PersonDetail from the current cursor
            // row.
            String sql = "SELECT p.* FROM PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.hasOpened>=0 and p.lastUseTime is not null ORDER BY p.lastUseTime DESC limit 200";
            cs = StoreManager.db().rawQuery(sql, null);
            int numRows = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                int id = cs.getInt(cs.getColumnIndex("id"));
                String personid = cs.getString(cs.getColumnIndex("personId"));
                if (!"XT-10000".equals(personid) && !personid.equals(Me.get().id)) {
                    if (!idset.contains(id)) {
                        // getPersonDetail(cs) reads whichever row the cursor is on, so it must be
                        // called before moveToNext.
                        PersonDetail p = PersonCacheItem.getPersonDetail(cs);
                        p.identity_postion = "3";
                        // Each entry is tagged with identity_postion "3" and stort "a";
                        // getFavoriteNewPerson uses "2" and "*" instead.
                        p.stort = "a";
                        idset.add(id);
                        rtn.add(p);
                        ++size;
                        // The check runs after the add, so the loop stops once 21 people have been
                        // collected.
                        if (size > 20) {
                            break;
                        }
                    }
                }
                cs.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static List<PersonDetail> getFavoriteNewPerson() {
        List<PersonDetail> rtn = new LinkedList<PersonDetail>();
        Cursor cs = null;
        Set<Integer> idset = new HashSet<Integer>();
        try {
            // Selects bit-1 rows as in getFavoritePerson, but sorted by name and returned as full
            // PersonDetail objects.
            String sql = "SELECT p.* FROM PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.hasOpened>=0 and ((p.hasOpened>>1)&1)==1 ORDER BY p.name";
            cs = StoreManager.db().rawQuery(sql, null);
            int numRows = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                int id = cs.getInt(cs.getColumnIndex("id"));
                String personid = cs.getString(cs.getColumnIndex("personId"));
                if (!"XT-10000".equals(personid) && !personid.equals(Me.get().id)) {
                    if (!idset.contains(id)) {
                        PersonDetail p = PersonCacheItem.getPersonDetail(cs);
                        p.identity_postion = "2";
                        p.stort = "*";
                        idset.add(id);
                        rtn.add(p);
                    }
                }
                cs.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static List<PersonDetail> getAllPersonList(String params) {
        List<PersonDetail> rtn = new LinkedList<PersonDetail>();
        Cursor cs = null;
        Set<Integer> idset = new HashSet<Integer>();
        try {
            // AND binds tighter than OR, so this reads as (not EXT, not XT, hasOpened>=0) OR
            // personId = 'XT-10000'. The "XT-10000" row is therefore included whatever its
            // hasOpened value.
            String sql = "SELECT p.* FROM PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.hasOpened>=0  or p.personId = 'XT-10000' ORDER BY p.name";
            cs = StoreManager.db().rawQuery(sql, null);
            int numRows = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                int id = cs.getInt(cs.getColumnIndex("id"));
                String personid = cs.getString(cs.getColumnIndex("personId"));

                if (!idset.contains(id)) {
                    // "contact_main" keeps every row. "contact_select" also drops "XT-10000" and
                    // the current user. Any other params value, including null, returns an empty
                    // list.
                    if ("contact_main".equals(params) || ("contact_select".equals(params) && !"XT-10000".equals(personid) && !Me.get().id.equals(personid))) {
                        PersonDetail p = PersonCacheItem.getPersonDetail(cs);
                        idset.add(id);
                        rtn.add(p);
                    }
                }
                cs.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static int getCommonNewPersonSize() {
        Cursor cs = null;
        int rtn = 0;
        try {
            // The aggregate produces a single row before LIMIT applies, so the count is not capped
            // at 200. For example, 500 matching rows return 500 here, while getCommonPerson
            // returns at most 200 and getCommonNewPerson at most 21.
            String sql = "SELECT count(1) c FROM PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.hasOpened>=0 and p.lastUseTime is not null ORDER BY p.lastUseTime DESC limit 200";
            cs = StoreManager.db().rawQuery(sql, null);
            cs.moveToFirst();
            int numRows = cs.getCount();
            if (numRows > 0) {
                rtn = cs.getInt(cs.getColumnIndex("c"));
                cs.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static int getFavoriteNewPersonSize() {
        Cursor cs = null;
        int rtn = 0;
        try {
            // Counts the same rows getFavoriteNewPerson selects, except that the current user and
            // "XT-10000" are not excluded. The ORDER BY has no effect on a single count row.
            String sql = "SELECT count(1) c FROM PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.hasOpened>=0 and ((p.hasOpened>>1)&1)==1 ORDER BY p.name";
            cs = StoreManager.db().rawQuery(sql, null);
            cs.moveToFirst();
            int numRows = cs.getCount();
            if (numRows > 0) {
                rtn = cs.getInt(cs.getColumnIndex("c"));
                cs.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null && !cs.isClosed()) {
                cs.close();
            }
        }
        return rtn;
    }

    public static String getGroupLastFetchTime(String cust3gNo) {
        // The caller supplies the scope, so the value for a given account can be read while
        // another account is current.
        return ShellSPConfigModule.getInstance().fetchString(cust3gNo, GROUP_LAST_FETCH_TIME);
    }

    public static String getGroupLastUpdateTime(String groupId) {
        return GroupCacheItem.getGroupLastUpdateTime(groupId);
    }

    public static String getLastCameraImgFileName() {
        return ShellSPConfigModule.getInstance().fetchString(shellContext.getCurCust3gNo(), LAST_CAMERA_IMGFILENAME);
    }

    public static String getLastLoginUserName() {
        return AppSPConfigModule.getInstance().fetchString(LAST_LOGIN_USER_NAME);
    }

    public static String getLast3GNo() {
        return AppSPConfigModule.getInstance().fetchString(LAST_3G_NO);
    }

    public static long getLastUpdatePersonInfoTime() {
        long rtn = 0;
        String v = ShellSPConfigModule.getInstance().fetchString(shellContext.getCurCust3gNo(), LAST_UPDATE_PERSON_INFO_TIME);
        // A blank, missing or non-numeric stored value gives 0. For example, "abc" fails
        // Long.parseLong and the exception is swallowed.
        if (!StringUtils.isBlank(v)) {
            try {
                rtn = Long.parseLong(v);
            } catch (Exception e) {
            }
        }
        return rtn;
    }

    public static String getLastUpdatePersonInfoUpdateTime() {
        return ShellSPConfigModule.getInstance().fetchString(shellContext.getCurCust3gNo(), LAST_UPDATE_PERSON_INFO_UPDATETIME);
    }

    public static int getMsgUnreadCount(String groupId) {
        return MsgCacheItem.getUnreadCount(groupId);
    }

    public static PersonDetail getPerson(int id) {
        // The field is set when the class loads. If it is null, it is rebuilt here with a capacity
        // of only 20.
        if (t9PersonCache == null) {
            t9PersonCache = new LruCache<String, PersonDetail>(20);
        }
        String sid = id + "";
        PersonDetail person = t9PersonCache.get(sid);
        if (person == null) {
            // On a cache miss the person is loaded from the database. Only a non-null result is
            // cached, so a missing id is looked up again on every call.
            person = PersonCacheItem.getPersonDetail(id);
            if (person != null) {
                t9PersonCache.put(sid, person);
            }
        }
        if (person != null) {
            // The cached instance itself is changed. A null pinyin becomes "" and stays that way
            // for later callers.
            if (person.pinyin == null) {
                person.pinyin = "";
            }
            if (person.pinyins == null) {
                // pinyins is built once from the space-separated pinyin. For example, "zhang san"
                // gives ["zhang", "san"], and "" gives an array holding a single empty string.
                person.pinyins = person.pinyin.split(" ");
            }
        }
        return person;
    }

    public static PersonDetail getPersonDetail(String personID) {
        return PersonCacheItem.getPersonDetail(personID);
    }

    public static PersonDetail getPersonByWbUserId(String wbUserId) {
        return PersonCacheItem.getPersonByWbUserId(wbUserId);
    }

    public static int getPublicAccountUnreadCount(String publicid) {
        // The public id is used as the preference scope in place of the account number.
        return ShellSPConfigModule.getInstance().fectchInt(publicid, CACHE_PUBLIC_ACCOUNT_UNREADCOUNT);
    }

    public static String getQuickSendImgPath() {
        return ShellSPConfigModule.getInstance().fetchString(shellContext.getCurCust3gNo(), QUICK_SEND_IMG);
    }

    public static String getSingleGroupid(String personId) {
        return GroupCacheItem.getSingleGroupId(personId);
    }

    public static String getUpdateLastUpdateTime(String groupId) {
        String upTime = "";
        // This is a one-shot override. When the AppPrefs flag is set, it is cleared and "" is
        // returned once. The next call reads the stored value from GroupCacheItem.
        if (AppPrefs.getTempWayToReturnData()) {
            AppPrefs.setTempWayToReturnData(false);
            upTime = "";
        } else {
            upTime = GroupCacheItem.getUpdateLastUpdateTime(groupId);
        }
        return upTime;
    }

    public static boolean isEnablePushDialogShow() {
        // Defaults to true when nothing has been saved for the current account.
        return ShellSPConfigModule.getInstance().fetchBoolean(shellContext.getCurCust3gNo(), ENABLE_SHOW_PUSHDIALOG,
                true);
    }

    public static boolean isEnablePhotoReceiver() {
        return ShellSPConfigModule.getInstance().fetchBoolean(shellContext.getCurCust3gNo(), ENABLE_PHONE_RECEIVER,
                true);
    }

    public static boolean hasOrgTree() {
        // Global setting, false by default.
        return AppSPConfigModule.getInstance().fetchBoolean(HAS_ORG_TREE, false);
    }

    public static boolean isUseHeadPhone() {
        return ShellSPConfigModule.getInstance().fetchBoolean(shellContext.getCurCust3gNo(), USE_HEADPHONE, false);
    }

    public static List<RecMessageItem> loadTodoMsgFromCache(String groupid, String maxMessageId) {
        return TodoMsgStatusCacheItem.loadMsgFromCache(groupid, maxMessageId, "desc");
    }

    public static List<RecMessageItem> loadTodoMsgFromCache(String groupid, TaskCategory taskCategory, String maxMessageId) {
        return TodoMsgStatusCacheItem.loadMsgFromCache(groupid, taskCategory, maxMessageId, "desc");
    }

    public static Group loadGroup(String groupID) {
        // An empty personId makes GroupCacheItem look the group up by id only;
        // loadParticipantGroup does the reverse.
        return GroupCacheItem.loadGroup(groupID, "");
    }

    public static Group loadParticipantGroup(String personId) {
        return GroupCacheItem.loadGroup("", personId);
    }

    public static List<Group> loadPubGroups() {
        return GroupCacheItem.loadPubGroups();
    }

    public static List<Group> loadGroups() {
        return GroupCacheItem.loadGroups();
    }

    public static int getPubGroupCount() {
        return GroupCacheItem.getPubGroupCount();
    }

    public static List<Group> loadGroupsType() {
        // The "" participants argument means no participant filter; the type "2" is passed through
        // to GroupCacheItem.
        return GroupCacheItem.loadGroups("", "2");
    }

    public static List<Group> loadAllGroup() {
        return GroupCacheItem.loadGroups("", "1", "2");
    }

    /**
     * 根据参与者id获取到所有的群记录
     *
     * @param participants
     * @return
     */
    public static List<Group> loadGroups(String participants) {
        // The id is wrapped in spaces and percent signs to make a LIKE pattern. For example, "p1"
        // becomes "% p1 %", so it only matches where the id stands between spaces. null or ""
        // becomes "% %".
        if (participants == null) {
            participants = "";
        }
        if (!participants.startsWith(" ")) {
            participants = " " + participants;
        }
        participants = "%" + (!participants.endsWith(" ") ? participants + " " : participants) + "%";
        return GroupCacheItem.loadGroups(participants, "");
    }

    public static List<RecMessageItem> loadMsgFromCache(String groupid, String beforThisId) {
        return MsgCacheItem.loadMsgFromCache(groupid, beforThisId);
    }

    public static List<RecMessageItem> loadMsgFromCacheByMsgType(String[] msgType, String groupid) {
        return MsgCacheItem.loadMsgFromCacheByMsgType(msgType, groupid);
    }

    public static List<RecMessageItem> queryAllMsg(String groupid) {
        return MsgCacheItem.queryAllMsg(groupid);
    }

    /**
     * 查询
     *
     * @param key
     * @param groupid
     * @return
     */
    public static List<RecMessageItem> queryMsgByContentKey(String key, String groupid) {
        return MsgCacheItem.queryMsgByContentKey(key, groupid);
    }

    /**
     * 查询
     *
     * @param key
     * @param nameKey
     * @param groupid
     * @return
     */
    public static List<RecMessageItem> queryMsgByContentKey(String key, String nameKey, String groupid) {
        return MsgCacheItem.queryMsgByContentKey(key, nameKey, groupid);
    }

    public static void saveCacheDBVersion(int currentDBVersion) {
        // Overwrites the version for the current account only; other accounts keep their own
        // value.
        ShellSPConfigModule.getInstance().putInt(shellContext.getCurCust3gNo(), CACHE_DB_VERSIOIN, currentDBVersion);
    }

    public static void saveCacheT9DataVersion(int currentDBVersion) {
        ShellSPConfigModule.getInstance().putInt(shellContext.getCurCust3gNo(), CACHE_T9_DATA_VERSIOIN,
                currentDBVersion);
    }

    public static void saveEnablePhotoReceiver(boolean enable) {
        ShellSPConfigModule.getInstance().putBoolean(shellContext.getCurCust3gNo(), ENABLE_PHONE_RECEIVER, enable);
    }

    public static void saveEnableShowPushDialog(boolean enable) {
        ShellSPConfigModule.getInstance().putBoolean(shellContext.getCurCust3gNo(), ENABLE_SHOW_PUSHDIALOG, enable);
    }

    public static void saveHasOrgTree(boolean hasOrgTree) {
        AppSPConfigModule.getInstance().putBoolean(HAS_ORG_TREE, hasOrgTree);
    }

    public static void saveGroupLastFetchTime(String time) {
        // Resolves the current account at call time and delegates to the scoped overload.
        saveGroupLastFetchTime(ShellContextParamsModule.getInstance().getCurCust3gNo(), time);
    }

    public static void saveGroupLastFetchTime(String cust3gNo, String time) {
        ShellSPConfigModule.getInstance().putString(cust3gNo, GROUP_LAST_FETCH_TIME, time);
    }

    public static void saveLastCameraImgFileName(String fileName) {
        ShellSPConfigModule.getInstance().putString(shellContext.getCurCust3gNo(), LAST_CAMERA_IMGFILENAME, fileName);
    }

    public static void savePublicAccountUnreadCount(String publicid, int unreadcount) {
        // Stores the count per public id, and clearCache removes these entries by key prefix.
        ShellSPConfigModule.getInstance().putInt(publicid, CACHE_PUBLIC_ACCOUNT_UNREADCOUNT, unreadcount);
    }

    public static void saveQuickSendImgPath(String fullImgPath) {
        ShellSPConfigModule.getInstance().putString(shellContext.getCurCust3gNo(), QUICK_SEND_IMG, fullImgPath);
    }

    public static void saveUseHeadPhone(boolean useHeadPhone) {
        ShellSPConfigModule.getInstance().putBoolean(shellContext.getCurCust3gNo(), USE_HEADPHONE, useHeadPhone);
    }

    public static void updateGroupUnreadCount(String groupId, int updateUnreadcount, String updateNewestmsgid,
                                              String updateNewestmsgtime) {
        // All four values are passed through to GroupCacheItem, which updates the group row.
        GroupCacheItem.updateGroupUnreadCount(groupId, updateUnreadcount, updateNewestmsgid, updateNewestmsgtime);
    }

    public static void updatePersonCache(PersonDetail person) {
        // Rebuilds the map at a capacity of 20 if the field is null, as getPerson does.
        if (t9PersonCache == null) {
            t9PersonCache = new LruCache<String, PersonDetail>(20);
        }
        String sid = person.id + "";
        // Evicts the entry keyed by the string form of person.id before the database write, so a
        // later get with that key reloads from PersonCacheItem. A null person throws here before
        // anything is written.
        t9PersonCache.remove(sid);
        PersonCacheItem.update(person);
    }

    public static void updateVdCount(String groupId) {
        // The unread count is recomputed from the message table and then stored on the group row,
        // so the group value always follows the messages.
        int vdCount = MsgCacheItem.getUnreadVdCount(groupId);
        GroupCacheItem.updateVdCount(groupId, vdCount);
    }

    /***
     * 默认关闭
     *
     * @return
     */
    public static boolean isEnableShowIconStatus() {
        // Defaults to false when nothing has been saved for the current account.
        return ShellSPConfigModule.getInstance().fetchBoolean(shellContext.getCurCust3gNo(), ENABLE_SHOWICON_STATUS,
                false);
    }

    public static void saveEnableShowIconStatus(boolean enable) {
        ShellSPConfigModule.getInstance().putBoolean(shellContext.getCurCust3gNo(), ENABLE_SHOWICON_STATUS, enable);
    }

    public static String getLastUpdateTime(String cust3gNo) {
        return ShellSPConfigModule.getInstance().fetchString(cust3gNo, LAST_UPDATE_TIME);
    }

    public static void saveLastUpdateTime(String cust3gNo, String time) {
        // Unlike most setters, the caller chooses the account scope here.
        ShellSPConfigModule.getInstance().putString(cust3gNo, LAST_UPDATE_TIME, time);
    }

    public static String getNewestMsgIdInGroup(String groupId) {
        // Uses the same GroupCacheItem lookup as getUpdateLastUpdateTime but ignores the one-shot
        // AppPrefs flag, so it never clears that flag.
        return GroupCacheItem.getUpdateLastUpdateTime(groupId);
    }
}
