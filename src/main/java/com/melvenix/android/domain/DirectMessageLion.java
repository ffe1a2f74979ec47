/*
 * Models one private-message conversation thread, built from server JSON, from a cached database
 * row or locally for a new thread, and turned into a CommonMessage list row.
 * constructTopDirectMessages and constructDirectMessages walk a response's thread arrays and pass
 * each element, with the response-wide unread total, to the JSON constructor. fromCursor restores
 * a thread that was stored as Gson JSON. convertToMessage builds the visible name and preview
 * through getShowTitle and getShowText. Those methods and createDefaultDirectMessageLion compare
 * ids with RuntimeConfig.getUser(), so a current user must be set before they run.
 */
package com.melvenix.android.domain;

import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.JSONUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信类
 * 
 */
public class DirectMessageLion extends BaseType implements Serializable, CommonMessage.MessageTransform {
    /**
     * convertToMessage copies status into mPriority and uses the normal list background only for
     * this value; any other value gets the top-item background.
     */
    public static final int DIRECTMESSAGELION_STATUS_DEFAULT = 0;

    private static final long serialVersionUID = -3253021825891789737L;
    public String id;
    public int total;// 默认0
    public DirectMessage dm;// 最新的一条私信
    public String[] participants_photo;// 参与私信的用户形象
    public List<User> userMemberList;// 参与私信的用户
    public int participantCount;// 参与用户数量
    public long create_at;// 创建时间
    public long update_at;// 更新时间
    public String subject;// 标题
    public int unreadCount;// 未读数量
    public boolean temp_local = false; // 是否是本地临时会话

    public String temp_local_id;// 关联的本地ID
    public boolean isMyThread;
    public boolean multi;
    public int status = DIRECTMESSAGELION_STATUS_DEFAULT;// 关联状态
    /**
     * Every thread parsed from one response gets that response's total_unread, so all of them
     * carry the same number.
     */
    public long total_unread = 0;// 总共的未读数

    public DirectMessageLion() {
    }

    /**
     * Builds a local thread for the given members and thread id, with multi set only above two
     * members. A group shows the avatars of its first four members at most: 6 members give 4
     * photos, 3 members give 3. Two or fewer show one photo, taken from the first member who is
     * not the current user. um must be non-null, and subject stays null so the title falls back to
     * the default logic.
     */
    public static DirectMessageLion createDefaultDirectMessageLion(
            List<User> um, String tid) {
        DirectMessageLion dml = new DirectMessageLion();
        dml.id = tid;
        dml.userMemberList = um;
        dml.multi = um.size() > 2;
        long now = System.currentTimeMillis();
        dml.create_at = dml.update_at = now;
        dml.subject = null;
        dml.participantCount = um.size();
        if (dml.multi) {
            int participants_photoCount = Math.min(4, um.size());
            dml.participants_photo = new String[participants_photoCount];
            for (int i = 0; i < participants_photoCount; i++) {
                dml.participants_photo[i] = um.get(i).profileImageUrl;
            }
        } else {
            dml.participants_photo = new String[1];
            for (User u : um) {
                if (!u.getId().equals(RuntimeConfig.getUser().getId())) {
                    dml.participants_photo[0] = u.profileImageUrl;
                    break;
                }
            }
            // The fallback to the user's own avatar covers a list that holds only the current
            // user, and also a partner whose profileImageUrl is null.
            if (dml.participants_photo[0] == null) {
                dml.participants_photo[0] = RuntimeConfig.getUser().profileImageUrl;
            }
        }
        return dml;
    }

    /**
     * Missing numeric fields become 0 through optInt, and "last" becomes dm only when it is
     * present and not JSON null. create_at is not read here and stays 0.
     */
    public DirectMessageLion(JSONObject json, long allUnread1)
            throws WeiboException {
        this.total_unread = allUnread1;
        id = json.optString("id");
        total = json.optInt("total");
        subject = json.optString("subject");
        unreadCount = json.optInt("unread");
        participantCount = json.optInt("participantCount");
        isMyThread = json.optBoolean("isMyThread", false);
        if (!json.isNull("last"))
            dm = new DirectMessage(json.optJSONObject("last"));
        // The string must fit the pattern with milliseconds, zone and year, and the resulting
        // epoch milliseconds are stored.
        update_at = JSONUtil.parseDate(json.optString("update_at"),
                "EEE MMM dd HH:mm:ss.SSS z yyyy").getTime();
        multi = json.optBoolean("multi");
        // When "participants" is absent or null, userMemberList stays null, while getShowTitle's
        // branch for threads without a latest message iterates that list.
        if (!json.isNull("participants")) {
            JSONArray list = json.optJSONArray("participants");
            int size = list.length();
            userMemberList = new ArrayList<User>(size);
            for (int i = 0; i < size; i++) {
                userMemberList.add(new User(list.optJSONObject(i)));
            }
        }
        if (!json.isNull("participants_photo")) {
            JSONArray array = json.optJSONArray("participants_photo");
            participants_photo = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                participants_photo[i] = array.optString(i);
            }
        }
    }

    /**
     * Parses a single thread with total_unread left at 0.
     */
    public DirectMessageLion(JSONObject json) throws WeiboException {
        this(json, 0);
    }

    public String getId() {
        return id;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String[] getParticipants_photo() {
        return participants_photo;
    }

    public void setParticipants_photo(String[] participants_photo) {
        this.participants_photo = participants_photo;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Index 0 of the result holds the "threads" entries and index 1 the "topThreads" entries. Both
     * arrays must be present, because length() is called on them directly.
     */
    public static List<List<DirectMessageLion>> constructTopDirectMessages(
            JSONObject jsonObject) throws WeiboException {
        int allUnread = jsonObject.optInt("total_unread", 0);
        ArrayList<List<DirectMessageLion>> directMessageLionArray = new ArrayList<List<DirectMessageLion>>(
                2);
        JSONArray list = jsonObject.optJSONArray("threads");
        int size = list.length();
        List<DirectMessageLion> messages = new ArrayList<DirectMessageLion>(size);
        for (int i = 0; i < size; i++) {
            messages.add(new DirectMessageLion(list.optJSONObject(i), allUnread));
        }
        directMessageLionArray.add(messages);

        list = jsonObject.optJSONArray("topThreads");
        size = list.length();
        List<DirectMessageLion> topMessages = new ArrayList<DirectMessageLion>(size);
        for (int i = 0; i < size; i++) {
            topMessages.add(new DirectMessageLion(list.optJSONObject(i), allUnread));
        }
        directMessageLionArray.add(topMessages);

        return directMessageLionArray;
    }

    /**
     * Reads only "threads", in the same way as the first half of constructTopDirectMessages.
     */
    public static List<DirectMessageLion> constructDirectMessages(
            JSONObject jsonObject) throws WeiboException {
        int allUnread = jsonObject.optInt("total_unread", 0);
        JSONArray list = jsonObject.optJSONArray("threads");
        int size = list.length();
        List<DirectMessageLion> messages = new ArrayList<DirectMessageLion>(size);
        for (int i = 0; i < size; i++) {
            messages.add(new DirectMessageLion(list.optJSONObject(i), allUnread));
        }
        return messages;
    }

    /**
     * Uses only id, matching equals, but requires a non-null id because hashCode is called on it.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Threads with the same id are equal whatever their other fields, and two null ids also count
     * as equal, so lists and sets treat a refreshed copy as the same thread.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == null ? false : this == obj
                || (obj instanceof DirectMessageLion
                        && (this.id == null ? ((DirectMessageLion) obj).id == null
                                : this.id.equals(((DirectMessageLion) obj).id)));
    }

    /**
     * A JSON syntax error is rethrown as WeiboException, with the offending input added to the
     * message after a colon.
     */
    static DirectMessageLion constructDirectMessages1(String jsonString) throws WeiboException {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException jsone) {
            throw new WeiboException(jsone.getMessage() + ":" + jsonString,
                    jsone);
        }
        DirectMessageLion messages = new DirectMessageLion(json);

        return messages;
    }

    /**
     * The "json" column must hold a thread serialized by Gson; Gson sets the fields directly
     * without running the JSON constructor.
     */
    public static DirectMessageLion fromCursor(Cursor cursor) {
        Gson gson = new Gson();
        DirectMessageLion conversation = gson.fromJson(cursor.getString(cursor.getColumnIndex("json")),
                DirectMessageLion.class);
        // 从数据库恢复时，将状态1的最新私信改为状态3
        if (conversation.dm != null && conversation.dm.sendDataProcessType == 1) {
            conversation.dm.sendDataProcessType = 3;
        }
        return conversation;
    }

    @Override
    public CommonMessage convertToMessage(CommonMessage convertMessage) {
        CommonMessage message = null;
        if (convertMessage != null) {
            message = convertMessage;
        } else {
            message = new CommonMessage();
        }
        message.mPhotos = participants_photo;
        message.mMessageServiceID = id;
        message.mPriority = status;
        if (message.mPriority == DIRECTMESSAGELION_STATUS_DEFAULT) {
            message.mBackgroundId = R.drawable.selector_listview_item;
        } else {
            message.mBackgroundId = R.drawable.selector_listview_topitem;
        }
        // This must run before the Bundle is built, since "tne" copies mName.
        message.mName = getShowTitle();
        if (dm != null) {
            // A system message previews as the sender name plus text, with state 4 and an empty
            // child local id. An ordinary message uses the "me:" or "name:" preview and carries
            // its send state and ids.
            if (dm.system) {
                message.mText = dm.sender_screen_name + " " + dm.text;
                message.mChildLocalID = "";
                message.mMessageState = 4;
            } else {
                message.mText = getShowText();
                message.mMessageState = dm.sendDataProcessType;
                message.mChildServiceID = dm.id;
                message.mChildLocalID = dm.temp_local_id;
            }
        } else {
            message.mText = "";
            message.mChildLocalID = "";
            message.mMessageState = 4;
        }
        message.mTipNum = unreadCount;
        message.mUpdateTime = new Date(update_at);

        Bundle b = new Bundle();
        b.putString("tid", id);
        b.putString("tne", message.mName);
        message.mMessageBundle = b;

        message.mHasDetail = false;

        return message;
    }

    /**
     * @param users
     * @return 用户数小于等于2时显示对方的名称（没有对方则显示自己的名称），大于2时显示默认标题加上人数
     */
    public static String getShowTitle(List<User> users) {
        // With two or fewer users, returns the first user who is not the current user. With more,
        // returns the default subject followed by "[" plus the count plus the people text plus
        // "]", so 5 users give subject[5…]. When the list is empty or holds only the current user,
        // the loop finds nobody and the own screen name is returned.
        if (users.size() <= 2)
            for (User u : users) {
                if (u.getId().equals(RuntimeConfig.getUser().getId()))
                    continue;
                return u.getScreenName();
            }
        else {
            return String.format("%s[%d" + EContactApplication.getInstance().getString(R.string.people) + "]",
                    EContactApplication.getInstance().getString(R.string.short_emails), users.size());
        }
        return RuntimeConfig.getUser().getScreenName();
    }

    /**
     * True only for a group without a subject, the case where the title falls back to the default
     * subject text.
     */
    public boolean isDefaultSub() {
        return multi && Utils.isEmptyString(subject);
    }

    /**
     * A group uses its subject, or the default subject when there is none, and appends
     * participantCount in brackets, so an empty subject with 3 participants gives default[3…]. A
     * one-to-one thread returns its subject unchanged when there is one. Without a subject, the
     * other side is shown: the first other member (or oneself) when there is no latest message,
     * otherwise the recipient if the current user sent dm and the sender if not.
     */
    public String getShowTitle() {
        String subString = subject;
        if (multi) {
            if (Utils.isEmptyString(subString))
                subString = EContactApplication.getInstance().getString(R.string.short_emails);
            subString = String.format(
                    "%s[%d" + EContactApplication.getInstance().getString(R.string.people) + "]", subString,
                    participantCount);
        } else if (Utils.isEmptyString(subString)) {
            if (dm == null) {
                for (User u : userMemberList) {
                    if (u.getId().equals(RuntimeConfig.getUser().getId()))
                        continue;
                    subString = u.getScreenName();
                    break;
                }
                if (Utils.isEmptyString(subString))
                    subString = RuntimeConfig.getUser().getScreenName();
            } else {
                if (RuntimeConfig.getUser().getId().equals(dm.getSenderId())) {
                    subString = dm.getRecipientScreenName();
                } else {
                    subString = dm.getSenderScreenName();
                }
            }
        }

        return subString;
    }

    /**
     * dm must be non-null, which convertToMessage ensures by calling this only inside its dm !=
     * null branch.
     */
    public String getShowText() {
        if (RuntimeConfig.getUser().getId().equals(dm.sender_id)) {
            return String.format(EContactApplication.getInstance().getString(R.string.me) + ":%s", dm.text);
        } else {
            return String.format("%s:%s", dm.sender_screen_name, dm.text);
        }
    }

}
