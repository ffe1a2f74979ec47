/*
 * Maps groups to member ids through the participant provider Uri, with one row per groupId and
 * personId pair. Saving a group replaces all of its rows, and reading a group returns only the
 * member ids. A static lookup goes straight to StoreManager's read-only database to find the
 * groups that contain any of the given people, splitting the ids into pages.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 群成员关系表（ParticipantCacheItem）的数据帮助类
 */
public class XTParticipantDataHelper extends AbstractDataHelper<Group> {

    /** 一次in查询的最大参数个数（SQLite上限999） */
    private static final int MAX_ARGS = 500;

    public XTParticipantDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.XT_PARTICIPANT_CONTENT_URI;
    }

    /**
     * @return 群id及其成员id（paticipant中只有id）
     */
    @Override
    public Group query(String groupId) {
        // Only personId is projected, so column 0 below is that id.
        Cursor cursor = query(new String[]{"personId"}, "groupId=?", new String[]{groupId}, null);
        // A null cursor from the provider gives null rather than an empty group.
        if (cursor == null) {
            return null;
        }
        Group group = new Group();
        group.groupId = groupId;
        // A group with no stored rows comes back with an empty member list, not null.
        group.paticipant = new LinkedList<PersonDetail>();
        try {
            while (cursor.moveToNext()) {
                PersonDetail p = new PersonDetail();
                p.id = cursor.getString(0);
                group.paticipant.add(p);
            }
        } finally {
            cursor.close();
        }
        return group;
    }

    @Override
    public void bulkInsert(List<Group> groups) {
        // Each group is replaced on its own with a separate delete and insert.
        bulkUpdate(groups);
    }

    @Override
    public int deleteAll() {
        // A null selection matches every row, so this clears the members of all groups.
        return delete(null, null);
    }

    @Override
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, null, null, null);
    }

    /**
     * 用群的成员列表替换该群已缓存的成员；成员列表为null时不处理
     */
    @Override
    public int update(Group group) {
        // A null member list leaves the stored members untouched, while an empty list clears them,
        // because the delete runs and nothing is inserted.
        if (group == null || group.groupId == null || group.paticipant == null) {
            return 0;
        }
        delete("groupId=?", new String[]{group.groupId});
        List<ContentValues> values = new ArrayList<ContentValues>(group.paticipant.size());
        for (PersonDetail p : group.paticipant) {
            // Members without an id are skipped, so the returned count can be lower than the list
            // size.
            if (p == null || p.id == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("groupId", group.groupId);
            v.put("personId", p.id);
            values.add(v);
        }
        return bulkInsert(values.toArray(new ContentValues[values.size()]));
    }

    /**
     * 成员关系不按条数裁剪
     */
    @Override
    public int deleteMore(int count) {
        return 0;
    }

    @Override
    public int delelteItem(Group group) {
        if (group == null || group.groupId == null) {
            return 0;
        }
        return delete("groupId=?", new String[]{group.groupId});
    }

    public void bulkUpdate(List<Group> groups) {
        if (groups == null) {
            return;
        }
        for (Group group : groups) {
            update(group);
        }
    }

    /**
     * @return 包含任一指定人员的群id（去重）
     */
    public static List<String> queryGroupIdByPersonIds(List<String> personIds) {
        // The LinkedHashSet drops groups found on more than one page and keeps them in the order
        // first seen.
        Set<String> groupIds = new LinkedHashSet<String>();
        // Null or empty input returns an empty list without touching the database.
        if (personIds == null || personIds.isEmpty()) {
            return new ArrayList<String>(groupIds);
        }
        String table = ParticipantCacheItem.DUMY.getStoreName();
        // Ids are paged by MAX_ARGS: 1200 ids run three queries with 500, 500 and 200
        // placeholders.
        for (int from = 0; from < personIds.size(); from += MAX_ARGS) {
            List<String> page = personIds.subList(from, Math.min(from + MAX_ARGS, personIds.size()));
            StringBuilder in = new StringBuilder();
            for (int i = 0; i < page.size(); i++) {
                // Builds one placeholder per id, such as "?,?,?" for three ids; the ids themselves
                // are passed as bound arguments.
                in.append(i == 0 ? "?" : ",?");
            }
            Cursor cursor = null;
            try {
                cursor = StoreManager.getInstance().getReadOnlyDb().rawQuery(
                        "SELECT DISTINCT groupId FROM " + table + " WHERE personId in (" + in + ")",
                        page.toArray(new String[page.size()]));
                while (cursor.moveToNext()) {
                    groupIds.add(cursor.getString(0));
                }
            } catch (Exception e) {
                // A failing page is logged and skipped, and group ids from the other pages are
                // still returned.
                LogUtil.v("XTParticipantDataHelper", e.getMessage(), e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return new ArrayList<String>(groupIds);
    }
}
