/*
 * Type-3 form request that sends appIds and isyunapp, both passed through as the strings the
 * caller set.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 从当前用户的应用列表删除应用（appIds 逗号分隔；isyunapp 为 "1" 表示云应用），答复只有成功与否
 */
public class AppDelFromUserRequest extends Request {
    private String appIds;
    private String isyunapp;

    @Override
    public Pair[] getParams() {
        // Both pairs are built from the current fields, so the setters must be called before the
        // params are read.
        return Pair.p("appIds", appIds).p("isyunapp", isyunapp).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(3, "openaccess/userapp/delete");
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }

    public void setIsyunapp(String isyunapp) {
        this.isyunapp = isyunapp;
    }
}
