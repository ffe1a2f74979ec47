/*
 * Type-1 form request that sends only lastUpdateTime as a string. The field is read when getParams
 * runs, so it must be set first.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取 lastUpdateTime 之后有变化的群组（返回 GroupListResponse）
 */
public class GroupListRequest extends Request {
    /**
     * Passed through without parsing, in whatever format the caller stored.
     */
    private String lastUpdateTime;

    @Override
    public Pair[] getParams() {
        return Pair.p("lastUpdateTime", lastUpdateTime).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/groupList.action");
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
