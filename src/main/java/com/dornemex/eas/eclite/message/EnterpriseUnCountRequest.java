/*
 * Builds a JSON body holding a JSON array of person ids and two timestamps, each passed as strings
 * exactly as the caller sets them.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按我在各企业中的人员 id 轮询：updateTime 之后群组是否有变化，
 * 以及 lastUpdateTime 之后的未读数
 */
public class EnterpriseUnCountRequest extends Request {
    /**
     * This is a JSONArray, not a list of strings, so the caller builds the array and it goes into
     * the body as it is.
     */
    private JSONArray userId;
    private String updateTime;
    private String lastUpdateTime;

    @Override
    public Pair[] getParams() {
        // Returns null because in this mode the JSON body takes the place of form pairs.
        return null;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("updateTime", updateTime);
        json.put("lastUpdateTime", lastUpdateTime);
        return json;
    }

    @Override
    public void genMetaData() {
        setMode(MODE_PURE_JSON);
        setTypeAndAction(1, "ecLite/convers/enterpriseUnCount.action");
    }

    public void setUserId(JSONArray userId) {
        this.userId = userId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
