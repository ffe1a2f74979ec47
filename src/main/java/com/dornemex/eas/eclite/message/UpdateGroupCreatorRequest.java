/*
 * Builds a pure-JSON request to updateGroupCreator.action whose body holds a group id and the user
 * ids collected through addUserId. The caller sets the group and adds users before the request is
 * sent, and getPureJSON then serializes both.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateGroupCreatorRequest extends Request {
    private String groupId = "";
    private List<String> userIds = new LinkedList<String>();

    public UpdateGroupCreatorRequest() {
        setMode(MODE_PURE_JSON);
    }

    @Override
    public Pair[] getParams() {
        // No form pairs are sent, because the body comes from getPureJSON.
        return null;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        // For group g1 and users u1, u2 this yields {"groupId":"g1","userIds":["u1","u2"]}.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("groupId", groupId);
        data.put("userIds", new JSONArray(userIds));
        JSONObject rtn = new JSONObject(data);
        return rtn;
    }

    @Override
    public void genMetaData() {
        setMode(MODE_PURE_JSON);
        setTypeAndAction(1, "ecLite/convers/updateGroupCreator.action");
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void addUserId(String userid) {
        if (userIds == null) {
            userIds = new LinkedList<String>();
        }

        // Ids are appended in call order, and duplicates are kept.
        userIds.add(userid);
    }
}
