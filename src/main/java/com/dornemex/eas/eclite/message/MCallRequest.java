/*
 * Type-1 form request that sends the group, the channel, the status and the mic flag together on
 * every call.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 更新会话组的语音会议状态：status 1 进行中 / 0 结束；micDisable 1 全体禁麦 / 0 解禁（由主持人发出）
 */
public class MCallRequest extends Request {
    private String groupId;
    private String channelId;
    private int status;
    private int micDisable;

    @Override
    public Pair[] getParams() {
        // Both ints are always sent, so a status or micDisable that was never set goes out with
        // its default of 0. Setting only one flag still sends the other.
        return Pair.p("groupId", groupId).p("channelId", channelId).p("status", status).p("micDisable", micDisable).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/mcall.action");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMicDisable(int micDisable) {
        this.micDisable = micDisable;
    }
}
