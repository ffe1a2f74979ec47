/*
 * Sends a JSON body with a group id and a list of user ids to remove. Unlike the add request,
 * userIds is a public list that callers fill directly.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Removes persons from a group chat; removing oneself means quitting the group.
 */
public class DelGroupUserRequest extends Request {
    private String groupId;
    public List<String> userIds = new LinkedList<String>();

    @Override
    public Pair[] getParams() {
        // Returns null because the pure-JSON body takes the place of form pairs.
        return null;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        // An empty list is still sent, as an empty JSON array.
        json.put("userIds", new JSONArray(userIds));
        return json;
    }

    @Override
    public void genMetaData() {
        setMode(MODE_PURE_JSON);
        setTypeAndAction(1, "ecLite/convers/delGroupUser.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
