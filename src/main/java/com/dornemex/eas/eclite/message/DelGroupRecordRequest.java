/*
 * Type-1 form request with a single groupId pair, read from the field when getParams builds the
 * params, so setGroupId must come first.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 清空群组的全部聊天记录（仅对自己）
 */
public class DelGroupRecordRequest extends Request {
    private String groupId;

    @Override
    public Pair[] getParams() {
        return Pair.p("groupId", groupId).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/delGroupRecord.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
