/*
 * Builds a JSON body that holds only the list of user ids for a new group chat. Callers call
 * addUserId once for each chosen person before sending.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用所选人员创建群聊（服务器会自动把自己加进去）
 */
public class CreateGroupRequest extends Request {
    /**
     * Keeps the order ids were added in, and duplicates pass through.
     */
    private List<String> userIds = new LinkedList<String>();

    @Override
    public Pair[] getParams() {
        // Returns null because in pure-JSON mode the body comes from getPureJSON.
        return null;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("userIds", new JSONArray(userIds));
        return json;
    }

    @Override
    public void genMetaData() {
        setMode(MODE_PURE_JSON);
        setTypeAndAction(1, "ecLite/convers/createGroup.action");
    }

    public void addUserId(String userId) {
        userIds.add(userId);
    }
}
