/*
 * Keeps the current network's direct-message threads in dm_directmessagelion through the provider
 * at DIRECTMESSAGELION_CONTENT_URI, each row carrying network, thread id, update time and the
 * whole thread as Gson JSON. mNetwork is read once in the constructor, so an instance keeps using
 * that network even if the current one changes later. Reads go through queryList, newest update_at
 * first, and ROW_READER, while writes replace rows by deleting matching thread ids before
 * inserting. getCursorLoader gives the UI the same filter and order, and notifyChange tells
 * observers of the URI to reload.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.google.gson.Gson;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.User;

import java.util.List;

/**
 * 私信会话（DirectMessageLion）列表，按当前公司区分；会话整体以json保存，经MelvenixProvider读写。
 */
public class DirectMessageLionHelper extends AbstractDataHelper<DirectMessageLion> {

    public static final class DirectMessageLionDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "dm_directmessagelion";
        public static final String NETWORK = "network";
        public static final String THREAD_ID = "thread_id";
        public static final String UPDATE_AT = "update_at";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(THREAD_ID, SQLiteTable.TEXT)
                .addColumn(UPDATE_AT, SQLiteTable.INTEGER)
                .addColumn(JSON, SQLiteTable.TEXT);

        private DirectMessageLionDBInfo() {
        }
    }

    private static final String NETWORK_SELECTION = DirectMessageLionDBInfo.NETWORK + "=?";
    /**
     * Thread filter; its argument arrays are {network, threadId}.
     */
    private static final String THREAD_SELECTION = NETWORK_SELECTION + " AND " + DirectMessageLionDBInfo.THREAD_ID + "=?";

    /**
     * Set once from getCurrentNetwork() in the constructor; every selection in this class binds
     * it.
     */
    private final String mNetwork;

    public DirectMessageLionHelper(Context context) {
        super(context);
        mNetwork = getCurrentNetwork();
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.DIRECTMESSAGELION_CONTENT_URI;
    }

    private ContentValues getContentValues(DirectMessageLion lion) {
        ContentValues values = new ContentValues();
        values.put(DirectMessageLionDBInfo.NETWORK, mNetwork);
        // The thread id column is filled from lion.id, which is the value the delete and update
        // selections match against.
        values.put(DirectMessageLionDBInfo.THREAD_ID, lion.id);
        values.put(DirectMessageLionDBInfo.UPDATE_AT, lion.update_at);
        values.put(DirectMessageLionDBInfo.JSON, new Gson().toJson(lion));
        return values;
    }

    private static final CursorRowReader<DirectMessageLion> ROW_READER = new CursorRowReader<DirectMessageLion>() {
        @Override
        protected DirectMessageLion readRow(Cursor cursor) {
            return DirectMessageLion.fromCursor(cursor);
        }
    };

    private List<DirectMessageLion> queryList(String selection, String[] args) {
        // Always sorted by update_at descending, so a caller taking list.get(0) gets the most
        // recently updated match.
        return ROW_READER.readAllRows(query(null, selection, args, DirectMessageLionDBInfo.UPDATE_AT + " DESC"));
    }

    /**
     * @return 会话id对应的本地会话，没有时为null
     */
    public DirectMessageLion queryService(String threadId) {
        // Returning early keeps null out of the selection arguments; a null id simply finds
        // nothing.
        if (threadId == null) {
            return null;
        }
        List<DirectMessageLion> list = queryList(THREAD_SELECTION, new String[]{mNetwork, threadId});
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public DirectMessageLion query(String threadId) {
        return queryService(threadId);
    }

    /**
     * @return 与该用户的单人（非多人）会话，没有时为null
     */
    public DirectMessageLion queryByUserId(String userId) {
        if (userId == null) {
            return null;
        }
        // Loads every thread of the network and filters in memory, since the members exist only
        // inside the JSON; because threads are checked newest first, the most recently updated
        // one-to-one thread with this user wins.
        for (DirectMessageLion lion : queryList(NETWORK_SELECTION, new String[]{mNetwork})) {
            // Multi-person threads are skipped even when the user is a member, and threads without
            // a member list cannot match.
            if (lion.multi || lion.userMemberList == null) {
                continue;
            }
            for (User u : lion.userMemberList) {
                if (u != null && userId.equals(u.id)) {
                    return lion;
                }
            }
        }
        return null;
    }

    /**
     * 保存会话，已存在的同id会话被替换
     */
    @Override
    public void bulkInsert(List<DirectMessageLion> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[list.size()];
        String[] ids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            values[i] = getContentValues(list.get(i));
            ids[i] = list.get(i).id;
        }
        // Deleting and then inserting gives replace semantics: a list holding thread "a" removes
        // the stored "a" row before the new one is written. A lion with a null id removes nothing,
        // so its row is added next to any existing ones.
        delete(ids);
        bulkInsert(values);
    }

    /**
     * 删除指定id的会话
     */
    public int delete(String[] threadIds) {
        int count = 0;
        for (String id : threadIds) {
            // Null ids are skipped, and the returned count adds up the rows removed for each id.
            if (id != null) {
                count += delete(THREAD_SELECTION, new String[]{mNetwork, id});
            }
        }
        return count;
    }

    /**
     * 通知会话列表刷新
     */
    public void notifyChange() {
        // This only sends a notice, so the change must already be written; a null observer means
        // no observer of the URI is left out.
        getContext().getContentResolver().notifyChange(getContentUri(), null);
    }

    @Override
    public int deleteAll() {
        return delete(NETWORK_SELECTION, new String[]{mNetwork});
    }

    /**
     * @return 当前公司的会话，最近更新在前
     */
    @Override
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, NETWORK_SELECTION, new String[]{mNetwork},
                DirectMessageLionDBInfo.UPDATE_AT + " DESC");
    }

    @Override
    public int update(DirectMessageLion lion) {
        // Rewrites the whole row, JSON included, for the thread whose id is lion.id in this
        // network, and returns the count reported by update.
        return update(getContentValues(lion), THREAD_SELECTION, new String[]{mNetwork, lion.id});
    }

    /**
     * 只保留最近更新的count条会话
     */
    @Override
    public int deleteMore(int count) {
        // Uses the same update_at DESC order as the list, so the most recently updated threads are
        // the ones counted as first.
        return deleteAllButFirst(count, DirectMessageLionDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{mNetwork},
                DirectMessageLionDBInfo.UPDATE_AT + " DESC");
    }

    @Override
    public int delelteItem(DirectMessageLion lion) {
        // Delegates to delete(String[]), so a null lion.id removes nothing and returns 0.
        return delete(new String[]{lion.id});
    }
}
