/*
 * Decodes which users have and have not read a message, resolving the returned user ids into
 * PersonDetail objects through the person cache. decodeBody fills both lists and the unread count,
 * and the getters expose them afterwards. Both lists start empty, so callers get an empty list
 * rather than null when nothing comes back.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageReadDetailResponse extends Response {
    private List<PersonDetail> unreadUsers = new ArrayList<PersonDetail>();
    private List<PersonDetail> readUsers = new ArrayList<PersonDetail>();

    private int unreadUserCount = 0;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {

        // A missing or null "data" leaves both lists empty and the count at 0.
        if (bodyJSON.has("data") && !bodyJSON.isNull("data")) {
            JSONObject data = bodyJSON.getJSONObject("data");
            unreadUserCount = data.optInt("unreadUserCount");
            // When unreadUserCount is above 0, both "unreadUsers" and "readUsers" must be present,
            // because getJSONArray throws on a missing key; with a count of 0, only "readUsers" is
            // read.
            if (unreadUserCount > 0 || data.has("readUsers")) {
                JSONArray unreads = unreadUserCount > 0 ? data.getJSONArray("unreadUsers") : new JSONArray();
                JSONArray reads = data.getJSONArray("readUsers");
                int i = 0;
                List<String> urs = new ArrayList<String>();
                for (i = 0; i < unreads.length(); i++) {
                    urs.add(unreads.getString(i));
                }
                // A list is replaced only when ids were found, so an empty id array keeps the
                // initial empty list and the cache is not queried.
                if (urs.size() > 0) {
                    unreadUsers = PersonCacheItem.getPersonsByIds(urs);
                }
                List<String> rs = new ArrayList<String>();
                for (i = 0; i < reads.length(); i++) {
                    rs.add(reads.getString(i));
                }
                if (rs.size() > 0) {
                    readUsers = PersonCacheItem.getPersonsByIds(rs);
                }
            }
        }
    }

    public List<PersonDetail> getUnreadUsers() {
        return unreadUsers;
    }


    public void setUnreadUsers(List<PersonDetail> unreadUsers) {
        this.unreadUsers = unreadUsers;
    }

    public List<PersonDetail> getReadUsers() {
        return readUsers;
    }

    public void setReadUsers(List<PersonDetail> readUsers) {
        this.readUsers = readUsers;
    }

    public int getUnreadUserCount() {
        return unreadUserCount;
    }

    public void setUnreadUserCount(int unreadUserCount) {
        this.unreadUserCount = unreadUserCount;
    }

}
