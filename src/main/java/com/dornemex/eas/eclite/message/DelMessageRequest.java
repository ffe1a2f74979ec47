/*
 * Type-1 form request that names the group and the message to delete, with an optional publicId.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 删除群组中的一条消息（公众号群组需设置 publicId）
 */
public class DelMessageRequest extends Request {
    private String groupId;
    private String msgId;
    private String publicId;

    @Override
    public Pair[] getParams() {
        // All three pairs are built every time, including publicId when it was never set.
        return Pair.p("groupId", groupId).p("msgId", msgId).p("publicId", publicId).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/delMessage.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }
}
