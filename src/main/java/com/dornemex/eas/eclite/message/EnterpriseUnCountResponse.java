/*
 * Reads the data array of a poll reply into one UnCount per entry, keyed by userId, so callers can
 * look up each person id.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per person id (one per company): flag = groups changed, unread count, address book change time.
 * data: [{userId, flag, unreadCount, addressBookLastUpdateTime}]
 */
public class EnterpriseUnCountResponse extends Response {
    private Map<String, UnCount> unCounts = new HashMap<String, UnCount>();

    /**
     * A mutable holder for one decoded entry.
     */
    public static class UnCount {
        public String userId;
        public boolean flag;
        public int unreadCount;
        public String addressBookLastUpdateTime;
    }

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // getJSONArray throws if data is missing or is not an array, which fails the whole decode.
        JSONArray data = bodyJSON.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.getJSONObject(i);
            UnCount c = new UnCount();
            c.userId = getString(o, "userId");
            c.flag = getBoolean(o, "flag");
            c.unreadCount = getInt(o, "unreadCount");
            c.addressBookLastUpdateTime = getString(o, "addressBookLastUpdateTime");
            // A repeated userId overwrites the earlier entry, so the last one in the array wins.
            unCounts.put(c.userId, c);
        }
    }

    public Map<String, UnCount> getUnCounts() {
        return unCounts;
    }
}
