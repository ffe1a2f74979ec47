/*
 * Turns the JSON body of a group-list reply into Group objects, plus the paging flag and unread
 * totals. decodeBody first reads the page-level fields from "data". It then walks "data.list" and
 * fills one Group per entry from flat fields, the optional "param" object, a nested last message,
 * and the menu and participant arrays. Entries with the default team-group name are dropped. Each
 * kept group with mcallStatus 1 also posts a bus event on the main thread while decoding is still
 * running, and callers read the results through the getters afterwards.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.event.AgoraCommingNotEvent;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListResponse extends Response {
    private int count;
    private String updateTime;
    /**
     * decodeBody appends to this list and never clears it, so decoding a second reply into the
     * same instance adds to the earlier groups; setGroups replaces the list outright.
     */
    private List<Group> groups = new LinkedList<Group>();
    private boolean moreData = false;//是否有下一页
    private int unreadTotal;//未读消息总数

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // getJSONObject and getJSONArray throw when "data" or "data.list" is missing, which aborts
        // decoding of the whole reply.
        JSONObject data = bodyJSON.getJSONObject("data");
        // count is copied from the server, not recomputed, so it can differ from groups.size()
        // when entries are skipped below.
        count = getInt(data, "count");
        updateTime = getString(data, "updateTime");
        moreData = data.optBoolean("more", false);
        unreadTotal = data.optInt("unreadTotal", 0);
        JSONArray list = data.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject groupo = list.getJSONObject(i);

            LogUtil.i("groupInfo", groupo.toString());
            Group group = new Group();
            group.groupId = getString(groupo, "groupId");
            group.headerUrl = getString(groupo, "headerUrl");
            group.groupType = getInt(groupo, "groupType");
            //过滤默认的云之家团队群
            group.groupName = getString(groupo, "groupName");
            group.publicId = getString(groupo, "pubId");
            // The skip comes after a few fields were already set but before the add, so a skipped
            // entry leaves nothing in groups.
            if ("云之家团队".equals(group.groupName)) {
                continue;
            }
            group.unreadCount = getInt(groupo, "unreadCount");
            // param is optional; when it is absent, the notification and call fields keep whatever
            // defaults Group gives them.
            JSONObject param = groupo.optJSONObject("param");
            if (param != null) {
                group.notifyDesc = param.optString("notifyDesc");
                group.notifyType = param.optInt("notifyType");
                group.channelId = param.optString("channelId");
                group.mcallCreator = param.optString("mcallCreator");
                group.micDisable = param.optInt("micDisable");
            }
            group.status = getInt(groupo, "status");
            group.lastMsgId = getString(groupo, "lastMsgId");
            group.mCallStatus = getInt(groupo, "mcallStatus");
            group.lastMsgSendTime = getString(groupo, "lastMsgSendTime");
            group.tag = getString(groupo, "tag");
            group.subTag = getString(groupo, "subTag");
            group.menuStr = getString(groupo, "menu");
            // fold is written only when the key exists, mapping true to 1 and false to 0;
            // otherwise Group's own default stays.
            if (groupo.has("fold")) {
                group.fold = getBoolean(groupo, "fold") ? 1 : 0;
            }

            group.manager = groupo.optInt("manager", 0);

            // A present last-message object overrides the lastMsgId and lastMsgSendTime read from
            // the flat fields above, and supplies lastMsgType, so the nested message wins over the
            // summary fields.
            if (groupo.has("lastMsg") && !groupo.isNull("lastMsg")) {
                group.lastMsg = RecMessageItem.parse(groupo.getJSONObject("lastMsg"));
                group.lastMsgId = group.lastMsg.msgId;
                group.lastMsgSendTime = group.lastMsg.sendTime;
                group.lastMsgType = group.lastMsg.msgType;
            }

            group.managerIds = getString(groupo, "managerIds");
            group.partnerType = getInt(groupo, "partnerType");

            // Each element of "menu" must be a JSON object, since getJSONObject throws otherwise;
            // the same key was also stored as menuStr above.
            if (groupo.has("menu") && !groupo.isNull("menu")) {
                JSONArray menu = groupo.getJSONArray("menu");
                for (int k = 0; k < menu.length(); k++) {
                    group.menu.add(XtMenu.parse(menu.getJSONObject(k)));
                }

            }

            if (groupo.has("participant") && !groupo.isNull("participant")) {
                JSONArray poarr = groupo.getJSONArray("participant");
                for (int j = 0; j < poarr.length(); j++) {
                    group.paticipant.add(PersonDetail.parse(poarr.getJSONObject(j)));
                }
            }

            // The group is added before its event is posted, and one event goes out for every kept
            // group with mcallStatus 1; for example, three such groups in one page post three
            // events.
            groups.add(group);
            if (group.mCallStatus == 1) {
                boolean isMapI = true;
                BusProvider.postOnMain(new AgoraCommingNotEvent(group, isMapI));
            }
        }

    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setMoreData(boolean moreData) {
        this.moreData = moreData;
    }

    public boolean isMoreData() {
        return moreData;
    }

    public int getUnreadTotal() {
        return unreadTotal;
    }

    public void setUnreadTotal(int unreadTotal) {
        this.unreadTotal = unreadTotal;
    }


}
