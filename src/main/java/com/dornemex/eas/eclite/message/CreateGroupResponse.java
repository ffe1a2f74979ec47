/*
 * Decodes the data object of a create-group reply into a Group, fills in its participants, and
 * stores the group in the cache as part of decoding. The participant list comes from the reply
 * when it is present. Otherwise it is rebuilt from ids the caller must register with addUserId
 * before decoding, looking up each one in the person cache.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The new group; members missing in the answer are taken from the person cache by the ids asked for.
 */
public class CreateGroupResponse extends Response {
    private Group group;
    private List<String> userIds = new LinkedList<String>();

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        JSONObject data = bodyJSON.getJSONObject("data");
        group = new Group();
        group.groupId = getString(data, "groupId");
        group.groupName = getString(data, "groupName");
        // The type defaults to 2 when absent, while status keeps the Group's own default.
        group.groupType = data.optInt("groupType", 2);
        group.headerUrl = getString(data, "headerUrl");
        group.status = data.optInt("status", group.status);
        group.managerIds = getString(data, "managerIds");
        group.lastMsgSendTime = getString(data, "lastMsgSendTime");
        JSONArray participant = getJSONArray(data, "participant");
        if (participant != null) {
            for (int i = 0; i < participant.length(); i++) {
                group.paticipant.add(PersonDetail.parse(participant.getJSONObject(i)));
            }
        } else {
            for (String id : userIds) {
                PersonDetail person = Cache.getPersonDetail(id);
                // An id with no cached person is skipped, so the group can list fewer members than
                // were requested.
                if (person != null) {
                    group.paticipant.add(person);
                }
            }
        }
        Cache.cacheGroup(group);
    }

    public void addUserId(String userId) {
        userIds.add(userId);
    }

    public Group getGroup() {
        return group;
    }
}
