/*
 * Type-1 form request that sends one groupId, read from the field when getParams builds the pair
 * list, so setGroupId must be called before sending.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 将群组的所有消息标记为已读
 */
public class GroupMarkAllAsReadRequest extends Request {
    private String groupId;

    @Override
    public Pair[] getParams() {
        return Pair.p("groupId", groupId).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/markAllAsRead.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
