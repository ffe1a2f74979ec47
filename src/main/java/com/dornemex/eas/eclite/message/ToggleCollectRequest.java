package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Saves a group to (status 1) or removes it from (0) the contacts.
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
