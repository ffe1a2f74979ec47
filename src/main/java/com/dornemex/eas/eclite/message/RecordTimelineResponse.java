/*
 * Decodes a timeline answer: the group id and update time come from data, then each list element
 * becomes a RecMessageItem, kept in arrival order.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages of one group (also used for public-account groups): data {groupId, updateTime, list[msg]}.
 */
public class RecordTimelineResponse extends Response {
    private String groupId;
    private String updateTime;
    private List<RecMessageItem> messageList = new LinkedList<RecMessageItem>();

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // getJSONObject, unlike the opt readers used elsewhere, throws when data is missing, so an
        // answer without data fails decoding here.
        JSONObject data = bodyJSON.getJSONObject("data");
        groupId = getString(data, "groupId");
        updateTime = getString(data, "updateTime");
        JSONArray list = getJSONArray(data, "list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // groupId is read before the loop so that every message is parsed with the group
                // it belongs to.
                messageList.add(RecMessageItem.parse(list.getJSONObject(i), groupId));
            }
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public List<RecMessageItem> getMessageList() {
        return messageList;
    }
}
