/*
 * Collects the group's manager ids from data.managerIds, in server order, into a public list.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转让后群组的管理员
 */
public class TransferManagerResponse extends Response {
    public List<String> managerIds = new ArrayList<String>();

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // data is required, since getJSONObject throws if it is absent, but managerIds is
        // optional; without it the list stays empty.
        JSONArray ids = bodyJSON.getJSONObject("data").optJSONArray("managerIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                managerIds.add(ids.getString(i));
            }
        }
    }
}
