package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Hands the management of a group to another member.
 */
public class TransferManagerRequest extends Request {
    public String groupId;
    public String managerIds;

    @Override
    public Pair[] getParams() {
        return Pair.p("groupId", groupId).p("managerIds", managerIds).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/transferManager.action");
    }
}
