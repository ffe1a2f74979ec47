/*
 * Turns each entry of data.list into a PortalModel, sets its portal type to 1, and collects the
 * models in the order of the reply.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data.list：用户添加的应用（字段见 PortalModel.parse），都是用户可删除的应用（portalType 1）
 */
public class AppQueryUserListResponse extends Response {
    private List<PortalModel> portalModels = new ArrayList<PortalModel>();

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // getJSONObject throws if data is absent, but a missing list just leaves the result empty.
        JSONArray list = getJSONArray(bodyJSON.getJSONObject("data"), "list");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            PortalModel pm = PortalModel.parse(list.getJSONObject(i));
            pm.setPortalType(1);
            portalModels.add(pm);
        }
    }

    public List<PortalModel> getPortalModels() {
        return portalModels;
    }
}
