/*
 * Builds the message read-list request, sent as a pure JSON body holding only lastUpdateTime.
 * Because genMetaData selects JSON mode, getPureJSON supplies the body and getParams supplies no
 * form parameters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class MessageReadListRequest extends Request {
    private String lastUpdateTime;

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public Pair[] getParams() {
        return null;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // With org.json, putting a null value removes the key, so an unset lastUpdateTime sends an
        // empty object.
        jsonObject.put("lastUpdateTime", this.lastUpdateTime);
        return jsonObject;
    }

    @Override
    public void genMetaData() {
        setMode(MODE_PURE_JSON);
        setTypeAndAction(1, "ecLite/convers/messageReadList.action");
    }
}
