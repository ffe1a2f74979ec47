package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * The groups changed since lastUpdateTime (answer: GroupListResponse).
 */
public class GroupListRequest extends Request {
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
