/*
 * Decodes data into a new Group. It reads the plain fields first, then the optional notice and
 * voice-meeting fields from param, then the participants into both the person list and the id
 * list. The group is assigned only after every step succeeds, so a decode that throws does not
 * replace the stored group.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data 为一个会话组，字段与 GroupListResponse 列表中的一项相同；
 * 语音会议信息在 mcallStatus 及 param{channelId, mcallCreator, mcallOrganizer, mcallStartTime, micDisable} 中
 */
public class GroupInfoResponse extends Response {
    private Group group;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        JSONObject o = bodyJSON.getJSONObject("data");
        Group g = new Group();
        g.groupId = getString(o, "groupId");
        g.groupName = getString(o, "groupName");
        g.groupType = getInt(o, "groupType");
        g.headerUrl = getString(o, "headerUrl");
        // The server key is pubId, and it is stored as publicId.
        g.publicId = getString(o, "pubId");
        // A missing status keeps the Group's default, and a missing manager becomes 0.
        g.status = o.optInt("status", g.status);
        g.manager = o.optInt("manager", 0);
        g.managerIds = getString(o, "managerIds");
        g.partnerType = getInt(o, "partnerType");
        g.mCallStatus = getInt(o, "mcallStatus");
        JSONObject param = o.optJSONObject("param");
        if (param != null) {
            g.notifyDesc = param.optString("notifyDesc");
            g.notifyType = param.optInt("notifyType");
            g.channelId = param.optString("channelId");
            g.mcallCreator = param.optString("mcallCreator");
            // If mcallOrganizer is absent, the organizer falls back to the creator read just
            // above, which is why mcallCreator is set first. If both are absent, it gets
            // optString's empty string.
            g.mCallOrganizer = param.optString("mcallOrganizer", g.mcallCreator);
            g.mCallStartTime = param.optLong("mcallStartTime");
            g.micDisable = param.optInt("micDisable");
        }
        JSONArray participants = getJSONArray(o, "participant");
        if (participants != null) {
            for (int i = 0; i < participants.length(); i++) {
                PersonDetail p = PersonDetail.parse(participants.getJSONObject(i));
                g.paticipant.add(p);
                g.paticipantIds.add(p.id);
            }
        }
        group = g;
    }

    public Group getGroup() {
        return group;
    }
}
