/*
 * Type-3 form request that sends a single appIds string, which the caller must set before the
 * params are read.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 把应用加到当前用户的应用列表（appIds 逗号分隔），答复只有成功与否
 */
public class AppAddToUserRequest extends Request {
    private String appIds;

    @Override
    public Pair[] getParams() {
        return Pair.p("appIds", appIds).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(3, "openaccess/userapp/add");
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }
}
