/*
 * Sends groupId and status to the togglePush action with type 1. status is a plain int that
 * defaults to 0, so leaving setStatus uncalled asks to turn push off.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 开启（status 为 1）或关闭（0）群组的消息推送
 */
public class TogglePushRequest extends Request {
    private String groupId;
    private int status;

    @Override
    public Pair[] getParams() {
        return Pair.p("groupId", groupId).p("status", status).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/togglePush.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
