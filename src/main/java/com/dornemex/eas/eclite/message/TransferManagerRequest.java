/*
 * groupId and managerIds are public fields set directly and sent unchanged to the transferManager
 * action with type 1. managerIds is a single string whose format is left to the caller.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 将群组管理员转让给其他成员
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
