package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import androidx.loader.content.CursorLoader;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.adapter.AllCommonMemberHolder;
import com.melvenix.android.util.VerifyTools;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class XTMessageDataHelper extends AbstractDataHelper<Group> {
    private Context context;
    private String publicId;
    private String tableName; // 数据库存储表的名字，会根据显示类型更改它

    /**
     * @param publicId the publicId to set
     */
    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    /**
     * 显示类型，默认为 0
     */
    protected int mShowType = 0;

    /**
     * @param context
     * @param showType 显示类型，3 为指定公众号
     * @param publicId 如果是公众号，指定其 id
     */
    public XTMessageDataHelper(Context context, int showType, String publicId) {
        super(context);
        this.context = context;

        mShowType = showType;
        this.publicId = publicId;

        if (mShowType == 3) {
            tableName = PublicGroupCacheItem.DUMY.getStoreName(); // 公众号表
        } else {
            tableName = GroupCacheItem.DUMY.getStoreName(); // 群组表
        }
    }

    /**
     * @param context
     */
    public XTMessageDataHelper(Context context) {
        super(context);
        // tableName 默认为群组表名
        tableName = GroupCacheItem.DUMY.getStoreName();
    }

    /**
     * 是否为更换外部表的操作
     *
     * @param isExtGroup
     */
    public void checkChangeExtDB(boolean isExtGroup) {
        if (isExtGroup) {
            mShowType = 4;
            tableName = GroupCacheItem.DUMY.getStoreName();
        }
    }

    @Override
    protected Uri getContentUri() {
        return (mShowType == 3 ? XTMelvenixProvider.XT_PUBLIC_GROUP_CONTENT_URI : XTMelvenixProvider.XT_MESSAGE_CONTENT_URI);
    }

    private ContentValues getContentValues(Context context, Group group) {
        ContentValues values;
        Group groupFromCache = Group.getGroupFromCache(group);

        values = new ContentValues();
        values.put("notifyType", groupFromCache.notifyType);
        values.put("notifyDesc", groupFromCache.notifyDesc);
        if (groupFromCache.isStickFirst()) {
            values.put("stickFlag", 10);
        } else if (groupFromCache.isStickSecond()) {
            values.put("stickFlag", 5);
        } else if (groupFromCache.isStickFinally()) {
            values.put("stickFlag", 1);
        }
        if (groupFromCache.notifyType == 1 && groupFromCache.unreadCount > 0 && !TextUtils.isEmpty(groupFromCache.notifyDesc)) {
            values.put("mentionUnreadCount", 1);
        }

        values.put("groupId", groupFromCache.groupId);
        values.put("publicId", this.publicId);
        values.put("headerUrl", groupFromCache.headerUrl);
        values.put("groupName", groupFromCache.groupName);
        values.put("unreadCount", groupFromCache.unreadCount);
        values.put("groupType", groupFromCache.groupType);
        values.put("status", groupFromCache.status);
        values.put("tag", StringUtils.emptyIfNull(groupFromCache.tag));
        values.put("subTag", StringUtils.emptyIfNull(groupFromCache.subTag));
        values.put("fold", groupFromCache.fold);
        values.put("manager", groupFromCache.manager);
        values.put("menu", groupFromCache.menuStr);
        values.put("delFlag", groupFromCache.delFlag);
        values.put("mCallOrganizer", groupFromCache.mCallOrganizer);
        values.put("channelId", groupFromCache.channelId);
        values.put("mcallCreator", groupFromCache.mcallCreator);
        values.put("mCallStatus", groupFromCache.mCallStatus);
        values.put("micDisable", groupFromCache.micDisable);
        values.put("mCallStartTime", groupFromCache.mCallStartTime);
        if (groupFromCache.lastMsg != null) {
            values.put("lastMsgId", groupFromCache.lastMsg.msgId);
            if (groupFromCache.lastMsg.msgType != SendMessageItem.TYPE_PASSWORD) {
                values.put("lastMsgContent", AllCommonMemberHolder.getLastMsgContent(context, groupFromCache, false));
            }
        } else if (groupFromCache.lastMsgId != null) {
            values.put("lastMsgId", groupFromCache.lastMsgId);
            values.put("lastMsgContent", AllCommonMemberHolder.getLastMsgContent(context, groupFromCache, false));
        } else {
            values.put("lastMsgId", "");
            values.put("lastMsgContent", AllCommonMemberHolder.getLastMsgContent(context, groupFromCache, false));
        }
        values.put("groupType", groupFromCache.groupType);

        if (groupFromCache.lastMsg != null) {
            values.put("lastMsgSendTime", groupFromCache.lastMsg.sendTime);
            values.put("lastChangedTime", groupFromCache.lastMsg.sendTime);
        } else if (groupFromCache.lastMsgSendTime != null) {
            values.put("lastMsgSendTime", groupFromCache.lastMsgSendTime);
            values.put("lastChangedTime", groupFromCache.lastMsgSendTime);
        } else {
            values.put("lastMsgSendTime", "");
            values.put("lastChangedTime", "");
        }

        values.put("managerIds", groupFromCache.managerIds);

        values.put("partnerType", groupFromCache.partnerType);

        int len;
        // 拼接前几个群成员的头像地址，以 ",,," 分隔
        if (groupFromCache.paticipant != null && groupFromCache.paticipant.size() > 0) {
            StringBuffer sb = new StringBuffer();
            if (groupFromCache.paticipant.size() <= 4) {
                len = groupFromCache.paticipant.size();
            } else {
                len = 4;
            }
            for (int i = 0; i < len; i++) {
                PersonDetail person = groupFromCache.paticipant.get(i);
                boolean noPhoto = person.hasOpened >= 0 && ((person.hasOpened >> 2) & 1) == 1;
                String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
                if (noPhoto) {
                    // hasOpened 第 2 位置位时使用原始地址
                    url = person.photoUrl;
                }
                sb.append(url);

                if (i < len - 1) {
                    sb.append(",,,");
                }
            }
            values.put("paticipantCache", sb.toString());

        }
        return values;
    }

    @Override
    public Group query(String query) {
        return null;
    }

    @Override
    public void bulkInsert(List<Group> data) {
        bulkUpdate(data, true);
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public CursorLoader getCursorLoader() {
        String selection;
        switch (mShowType) {

            case 0:
                selection = "delFlag='0' and fold='0'";
                break;
            case 1:
                selection = "groupType between 3 and 8 and delFlag='0' and fold ='1'";
                break;
            case 2:
                selection = "groupType = 2 and delFlag='0' and ((status >> 3)&1=1)";
                break;
            case 3:
                selection = "publicId = '" + publicId + "'";
                break;
            default:
                selection = "delFlag='0' and fold='0'";
                break;
        }
        selection = selection.concat(" and _id in (select min(_id) from " + tableName + " group by groupId)"); // 每个 groupId 只取一条
        return new CursorLoader(getContext(), getContentUri(), null, selection, null, "stickFlag DESC, (status >> 2 & 1) DESC, lastChangedTime DESC");

    }

    @Override
    public int update(Group data) {
        if (data.isStickSecond()) {
            if (data.isTop()) {
                data.stickFlag = 5;
            } else {
                data.stickFlag = 0;
            }
        }
        final Group cacheItem = data;

        Group.addGroupToCache(cacheItem);

        ContentValues values = getContentValues(context, data);
        return updateTmp(values, "groupId=?",
                new String[]{
                        data.groupId
                });
    }

    public void clearUnreadCount(String groupId) {
        ContentValues cv = new ContentValues();
        cv.put("unreadCount", 0);
        updateTmp(cv, "groupId=?",
                new String[]{
                        groupId
                });
    }

    @Override
    public int deleteMore(int number) {
        return 0;
    }

    public int deleteByGroupId(String groupId) {
        int result = 0;
        if (groupId != null) {
            StoreManager.db().execSQL("DELETE FROM ParticipantCacheItem WHERE groupId=?", new Object[]{groupId});

            result = delete("groupId=?", new String[]{groupId});
        }
        return result;
    }

    @Override
    public int delelteItem(Group data) {
        if (data == null) {
            return 0;
        }
        data.delFlag = 1;
        return update(data);
    }

    private List<Group> cursor2groups(Cursor cursor) {

        List<Group> groups = new LinkedList<Group>();
        try {
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                Group group = Group.fromCursor(cursor);
                groups.add(group);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groups;
    }

    public static List<PersonDetail> loadPaticipant(String groupId) {
        List<PersonDetail> personDetails = new LinkedList<PersonDetail>();
        Cursor cursor = null;
        try {
            cursor = StoreManager.db()
                    .rawQuery("SELECT pe.* FROM ParticipantCacheItem pa LEFT JOIN PersonCacheItem pe ON pa.personId=pe.personId  Where pa.groupId=? GROUP BY pa.personId", new String[]{groupId});
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                PersonDetail person = new PersonDetail();
                person.id = cursor.getString(cursor.getColumnIndex("personId"));
                person.name = cursor.getString(cursor.getColumnIndex("name"));
                person.defaultPhone = cursor.getString(cursor.getColumnIndex("defaultPhone"));
                person.department = cursor.getString(cursor.getColumnIndex("department"));
                person.jobTitle = cursor.getString(cursor.getColumnIndex("jobTitle"));
                person.hasOpened = cursor.getInt(cursor.getColumnIndex("hasOpened"));
                person.photoId = cursor.getString(cursor.getColumnIndex("photoId"));
                person.photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
                person.subscribe = cursor.getInt(cursor.getColumnIndex("subscribe"));
                person.fold = cursor.getInt(cursor.getColumnIndex("fold"));
                person.reply = cursor.getInt(cursor.getColumnIndex("reply"));
                person.canUnsubscribe = cursor.getInt(cursor.getColumnIndex("canUnsubscribe"));
                person.menuStr = cursor.getString(cursor.getColumnIndex("menu"));
                person.note = cursor.getString(cursor.getColumnIndex("note"));
                person.oid = cursor.getString(cursor.getColumnIndex("oid"));
                person.manager = cursor.getInt(cursor.getColumnIndex("manager"));
                person.partnerType = cursor.getInt(cursor.getColumnIndex("partnerType"));
                personDetails.add(person);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return personDetails;
    }

    public int queryAllUnreaderCount() {
        String colCond = "delFlag='0' and groupId <> 'Android_PublicAccount'";
        colCond = colCond.concat(" and _id in (select min(_id) from " + tableName + " group by groupId)"); // 每个 groupId 只取一条
        Cursor cursor = StoreManager.db().rawQuery("SELECT SUM(unreadCount) FROM " + tableName + " WHERE " + colCond, null);

        int aAllCount = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                aAllCount = cursor.getInt(0);
            }
        }

        return aAllCount;
    }

    private Group queryPublicNewest() {
        String colCond = "groupType between 3 and 8 and delFlag='0' and fold ='1' order by lastMsgSendTime desc LIMIT 1";
        Cursor cursor = StoreManager.db().rawQuery("SELECT * FROM " + tableName + " WHERE " + colCond, null);
        Group group = null;
        if (cursor != null && cursor.moveToFirst()) {
            group = Group.fromCursor(cursor);
            if (group != null) {
                if (!StringUtils.isBlank(group.lastMsgId)) {
                    group.lastMsg = MsgCacheItem.loadMsg(group.groupId, group.lastMsgId);
                }
            }

        }

        if (cursor != null) {
            cursor.close();
        }
        if (group == null) {
            return null;
        } else {

            colCond = "groupType between 3 and 8 and delFlag='0' and fold ='1'";
            colCond = colCond.concat(" and _id in (select min(_id) from " + tableName + " group by groupId)"); // 每个 groupId 只取一条
            cursor = StoreManager.db().rawQuery("SELECT SUM(unreadCount) FROM " + tableName + " WHERE " + colCond, null);
            if (cursor != null && cursor.moveToFirst()) {
                group.unreadCount = cursor.getInt(0);
            }
        }
        return group;
    }

    public void bulkDealWithGroups(List<Group> data, boolean isCacherItem) {
        XTParticipantDataHelper participantDataHelper = new XTParticipantDataHelper(getContext());
        participantDataHelper.bulkUpdate(data);
        // 如果缓存人员，则同时更新人员表
        if (isCacherItem) {
            XTPersonDataHelper personDataHelper = new XTPersonDataHelper(getContext());
            personDataHelper.bulkUpdate(data);
        }
    }

    public void bulkUpdate(List<Group> data, boolean isNotify) {
        ArrayList<ContentValues> arrayValues = new ArrayList<ContentValues>();
        for (Group group : data) {
            int i = update(group);
            if (i == 0) {

                ContentValues values = getContentValues(context, group);
                arrayValues.add(values);
            }
            if (group.lastMsg != null && group.lastMsg.msgType == SendMessageItem.TYPE_CANCEL_MSG) {
                MsgCacheItem.deleteCancelMsg(group.lastMsg);
            }
        }
        ContentValues[] values = new ContentValues[arrayValues.size()];
        bulkInsert(arrayValues.toArray(values));
    }

    public int updateDraft(String groupId, String draft) {
        int action;

        ContentValues values = new ContentValues();
        values.put("draftContent", draft);

        // 草稿改变其置顶时间：１、如果草稿为空，则使用 lastMsgSendTime 的值；2、如果草稿有值，则使用当前时间

        if (TextUtils.isEmpty(draft)) {
            String lastSendTime = null;
            Cursor source = StoreManager.db().rawQuery("SELECT lastMsgSendTime FROM " + tableName + " WHERE groupId=?", new String[]{groupId});
            if (source != null && source.moveToFirst()) {

                lastSendTime = source.getString(0);
                source.close();
            }
            values.put("lastChangedTime", lastSendTime);
        } else {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            values.put("lastChangedTime", format.format(new Date()));

        }
        action = update(values, "groupId=?",
                new String[]{
                        groupId
                });
        return action;
    }

    public String queryDraftByGroupId(String groupId) {
        String draftConetent = null;
        if (groupId != null) {
            Cursor source = StoreManager.db()
                    .rawQuery("SELECT draftContent FROM " + tableName + " WHERE groupId=?", new String[]{groupId});
            if (source != null && source.moveToFirst()) {
                draftConetent = source.getString(0);
                source.close();
            }
        }
        return draftConetent;
    }

    /**
     * 更新新消息提醒数
     *
     * @param groupId
     * @param notifyType
     */
    public int updateMentionUnreadCount(String groupId, int notifyType) {
        int unreadCount = MsgCacheItem.queryMentionUnreadCount(groupId, notifyType);
        ContentValues values = new ContentValues();
        values.put("mentionUnreadCount", unreadCount);
        return update(values, "groupId=?",
                new String[]{
                        groupId
                });
    }

    // 更新虚拟公众号群
    public long updateInventPublicAccount() {
        Group group = queryPublicNewest();

        return insertOrUpdateInventGroup(group);
    }

    // 更新虚拟群
    public void updateInventGroup(boolean ifClearUnReadCount) {
        Group group = queryPublicNewest();
        if (group == null || !group.isPublicAccount() || group.fold != 1) {
            group = new Group();
            group.fold = 0;
            group.groupType = 4;
            group.lastMsgSendTime = "";
        }
        if (ifClearUnReadCount) {
            group.unreadCount = 0;
        }
        ContentValues values = getInventContentValues(group);
        Group query = queryInventGroup();
        if (query != null) {
            if (group.lastMsgSendTime.compareTo(query.lastMsgSendTime) > 0 || ifClearUnReadCount) {
                update(group);
            }
        } else {
            insert(values);
        }
    }

    private long insertOrUpdateInventGroup(Group group) {
        long result = -1;
        if (group != null && group.isPublicAccount() && group.fold == 1) {
            ContentValues values = getInventContentValues(group);
            Group query = queryInventGroup();
            if (query != null) {
                if (group.lastMsgSendTime.compareTo(query.lastMsgSendTime) > 0 || group.unreadCount != query.unreadCount) {
                    result = StoreManager.db().update(tableName, values, "groupId=?", new String[]{"Android_PublicAccount"});
                } else {
                    result = 0;
                }

            } else {
                result = StoreManager.db().insert(tableName, null, values);
            }

        }
        return result;
    }

    private ContentValues getInventContentValues(Group group) {
        group.groupId = "Android_PublicAccount";
        group.fold = 0;
        group.stickFlag = 1;

        Group.addGroupToCache(group);
        ContentValues values = getContentValues(context, group);
        return values;
    }

    public Group queryInventGroup() {
        Group result = null;
        String colCond = "groupId='Android_PublicAccount'";
        Cursor source = StoreManager.db().rawQuery("SELECT * FROM " + tableName + " WHERE " + colCond, null);

        if (source != null && source.moveToFirst()) {
            result = Group.fromCursor(source);
            if (result != null) {
                if (!StringUtils.isBlank(result.lastMsgId)) {
                    result.lastMsg = MsgCacheItem.loadMsg(result.groupId, result.lastMsgId);
                }
            }
            source.close();
        }
        return result;
    }

    // 删除虚拟公众号群
    public void deleteInventGroup() {
        deleteByGroupId("Android_PublicAccount");
    }

    public List<SearchInfo> queryGroupsByKey(String key) {
        List<SearchInfo> result = null;

        String colCond = " groupType between 1 and 2 and delFlag='0' and groupName like ? ORDER BY lastMsgSendTime DESC";
        String[] selectionArgs = {
                "%" + key + "%"
        };
        Cursor source = StoreManager.getInstance().getReadOnlyDb().rawQuery("SELECT * FROM " + tableName + " WHERE " + colCond, selectionArgs);

        if (source != null && source.moveToFirst()) {
            result = new ArrayList<SearchInfo>();
            while (!source.isAfterLast()) {
                SearchInfo searchItem = new SearchInfo();
                searchItem.searchType = 1;
                searchItem.group = Group.fromCursor(source);
                if (searchItem.group != null) {
                    result.add(searchItem);
                }
                source.moveToNext();
            }
        }
        source.close();
        return result;
    }

    public List<SearchInfo> queryGroupsByKey(String key, int top) {
        List<SearchInfo> result = null;

        String colCond = " groupType between 1 and 2 and delFlag='0' and groupName like ? ORDER BY lastMsgSendTime DESC";
        if (top > 0) {
            colCond = colCond.concat(" limit " + top);
        }
        String[] selectionArgs = {
                "%" + key + "%"
        };
        Cursor source = StoreManager.getInstance().getReadOnlyDb().rawQuery("SELECT * FROM " + tableName + " WHERE " + colCond, selectionArgs);

        if (source != null && source.moveToFirst()) {
            result = new ArrayList<SearchInfo>();
            while (!source.isAfterLast()) {
                SearchInfo searchItem = new SearchInfo();
                searchItem.searchType = 1;
                searchItem.group = Group.fromCursor(source);
                if (searchItem.group != null) {
                    result.add(searchItem);
                }
                source.moveToNext();
            }
        }
        source.close();
        return result;
    }

    public List<SearchInfo> queryPublicAccountByKey(String key) {
        List<SearchInfo> result = null;

        String colCond = " groupType between 3 and 7 and delFlag='0' and groupId<>'Android_PublicAccount' and groupName like ? ORDER BY lastMsgSendTime DESC";
        String[] selectionArgs = {
                "%" + key + "%"
        };
        LogUtil.i("XTParticipantDataHelper", "queryPublicAccountByKey-> SELECT * FROM " + tableName + " WHERE " + colCond);
        Cursor source = StoreManager.getInstance().getReadOnlyDb().rawQuery("SELECT * FROM " + tableName + " WHERE " + colCond, selectionArgs);

        if (source != null && source.moveToFirst()) {
            result = new ArrayList<SearchInfo>();
            while (!source.isAfterLast()) {
                SearchInfo searchItem = new SearchInfo();
                searchItem.searchType = 2;
                searchItem.group = Group.fromCursor(source);
                if (searchItem.group != null) {
                    result.add(searchItem);
                }
                source.moveToNext();
            }
        }
        source.close();
        return result;
    }

    public List<SearchInfo> queryPublicAccountByKey(String key, int top) {
        List<SearchInfo> result = null;

        String colCond = " groupType between 3 and 7 and delFlag='0' and groupId<>'Android_PublicAccount' and groupName like ? ORDER BY lastMsgSendTime DESC";
        String[] selectionArgs = {
                "%" + key + "%"
        };
        if (top > 0) {
            colCond = colCond.concat(" limit " + top);
        }

        LogUtil.i("XTParticipantDataHelper", "queryPublicAccountByKey-> SELECT * FROM " + tableName + " WHERE " + colCond);
        Cursor source = StoreManager.getInstance().getReadOnlyDb().rawQuery("SELECT * FROM " + tableName + " WHERE " + colCond, selectionArgs);

        if (source != null && source.moveToFirst()) {
            result = new ArrayList<SearchInfo>();
            while (!source.isAfterLast()) {
                SearchInfo searchItem = new SearchInfo();
                searchItem.searchType = 2;
                searchItem.group = Group.fromCursor(source);
                if (searchItem.group != null) {
                    result.add(searchItem);
                }
                source.moveToNext();
            }
        }
        source.close();
        return result;
    }

    public List<SearchInfo> queryGroupsByPersonIds(List<String> personIds, String key, List<SearchInfo> groupSearchList) {
        List<SearchInfo> result = null;

        List<String> groupIds = XTParticipantDataHelper.queryGroupIdByPersonIds(personIds);
        if (groupIds == null || groupIds.isEmpty()) {
            return result;
        }

        String strIns = VerifyTools.getStrWithComma(groupIds);
        if (TextUtils.isEmpty(strIns)) {
            return result;
        }

        String colCond = " groupType=2 and delFlag='0' and groupId in (" + strIns + ")";
        String[] selectionArgs = null;

        if (groupSearchList != null && !groupSearchList.isEmpty()) {
            colCond = colCond.concat(" and groupName not like ? ORDER BY lastMsgSendTime DESC");
            selectionArgs = new String[]{"%" + key + "%"};
        }

        LogUtil.i("XTParticipantDataHelper", "queryGroupsByPersonIds-> SELECT * FROM " + tableName + " WHERE " + colCond);
        Cursor source = StoreManager.getInstance().getReadOnlyDb().rawQuery("SELECT * FROM " + tableName + " WHERE " + colCond, selectionArgs);

        if (source != null && source.moveToFirst()) {
            result = new ArrayList<SearchInfo>();
            while (!source.isAfterLast()) {
                SearchInfo searchItem = new SearchInfo();
                searchItem.searchType = 1;
                searchItem.group = Group.fromCursor(source);
                searchItem.personIds = (personIds);
                if (searchItem.group != null) {
                    searchItem.group.paticipant = loadPaticipant(searchItem.group.groupId);
                    result.add(searchItem);
                }
                source.moveToNext();
            }
        }
        source.close();
        return result;
    }

    public List<SearchInfo> queryGroupsByPersonIds(List<String> personIds, String key, List<SearchInfo> groupSearchList, int top) {
        List<SearchInfo> result = null;

        List<String> groupIds = XTParticipantDataHelper.queryGroupIdByPersonIds(personIds);
        if (groupIds == null || groupIds.isEmpty()) {
            return result;
        }

        String strIns = VerifyTools.getStrWithComma(groupIds);
        if (TextUtils.isEmpty(strIns)) {
            return result;
        }
        String colCond = " groupType=2 and delFlag='0' and groupId in (" + strIns + ")";

        String[] selectionArgs = null;

        if (groupSearchList != null && !groupSearchList.isEmpty()) {
            colCond = colCond.concat(" and groupName not like ? ORDER BY lastMsgSendTime DESC");
            selectionArgs = new String[]{"%" + key + "%"};
        }
        if (top > 0) {
            colCond = colCond.concat(" limit " + top);
        }

        LogUtil.i("XTParticipantDataHelper", "queryGroupsByPersonIds-> SELECT * FROM " + tableName + " WHERE " + colCond);
        Cursor source = StoreManager.getInstance().getReadOnlyDb().rawQuery("SELECT * FROM " + tableName + " WHERE " + colCond, selectionArgs);

        if (source != null && source.moveToFirst()) {
            result = new ArrayList<SearchInfo>();
            while (!source.isAfterLast()) {
                SearchInfo searchItem = new SearchInfo();
                searchItem.searchType = 1;
                searchItem.group = Group.fromCursor(source);
                searchItem.personIds = (personIds);
                if (searchItem.group != null) {
                    searchItem.group.paticipant = loadPaticipant(searchItem.group.groupId);
                    result.add(searchItem);
                }
                source.moveToNext();
            }
        }
        source.close();
        return result;
    }

    public static List<String> loadPaticipantIds(String groupId) {
        List<String> personIds = new LinkedList<String>();
        Cursor cursor = null;
        try {
            cursor = getCurrentDBByGroupId(groupId, false).rawQuery("select * from ParticipantCacheItem where groupid=?", new String[]{
                    groupId
            });
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                if (!personIds.contains(cursor.getString(cursor.getColumnIndex("personId")))) {
                    personIds.add(cursor.getString(cursor.getColumnIndex("personId")));
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return personIds;
    }

    private static SQLiteDatabase getCurrentDBByGroupId(String groupId, boolean canWrite) {
        return MelvenixDbBuilder.getCurrentDBByGroupId(groupId, canWrite);
    }

    /**
     * 更新群实时通话状态
     *
     * @param groupId
     * @param status
     * @param startTime
     * @param creator
     * @param channelId
     */
    public int updateMCall(String groupId, int status, long startTime, String creator, String channelId) {
        ContentValues values = new ContentValues();
        values.put("mCallStatus", status);
        values.put("mCallStartTime", startTime);
        values.put("mCallOrganizer", creator);
        values.put("mCallCreator", creator);
        values.put("channelId", channelId);

        return updateTmp(values, "groupId=?", new String[]{
                groupId
        });
    }

    public int updateTmp(ContentValues values, String selection, String[] selectionArgs) {
        int actionCount = update(values, selection, selectionArgs);
        // 显示类型不是 4 时，同时更新显示类型为 4 的表
        if (mShowType != 4) {
            XTMessageDataHelper invent = new XTMessageDataHelper(MelvenixApplication.getContext(), 4, null);
            invent.update(values, selection, selectionArgs);
        }
        return actionCount;
    }
}
