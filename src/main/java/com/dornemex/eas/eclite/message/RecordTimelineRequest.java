/*
 * Holds the three query values for fetching a message timeline and sends them as groupId, userId
 * and lastUpdateTime to the recordTimeline action with type 1. Any field left unset is handed to
 * Pair as null. The caller decides whether groupId or userId identifies the conversation.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取群组（或与 userId 单聊）中 lastUpdateTime 之后的消息
 */
public class RecordTimelineRequest extends Request {
    private String groupId;
    private String userId;
    private String lastUpdateTime;

    @Override
    public Pair[] getParams() {
        return Pair.p("groupId", groupId).p("userId", userId).p("lastUpdateTime", lastUpdateTime).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/recordTimeline.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
