/*
 * Sends groupId and the status flag to the toggleCollect action with type 1. status is a plain int
 * that defaults to 0, so without setStatus the request asks to remove the group (0 per the class
 * comment).
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 将群组保存到通讯录（status 为 1）或从通讯录移除（0）
 */
public class ToggleCollectRequest extends Request {
    private String groupId;
    private int status;

    @Override
    public Pair[] getParams() {
        return Pair.p("groupId", groupId).p("status", status).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/toggleCollect.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
