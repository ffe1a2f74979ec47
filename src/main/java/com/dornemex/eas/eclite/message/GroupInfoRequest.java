/*
 * Type-1 form request with one groupId pair, taken from the field at the moment getParams runs, so
 * the id must be set beforehand.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 一个会话组的最新信息（含语音会议状态），答复见 GroupInfoResponse
 */
public class GroupInfoRequest extends Request {
    private String groupId;

    @Override
    public Pair[] getParams() {
        return Pair.p("groupId", groupId).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/groupInfo.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
