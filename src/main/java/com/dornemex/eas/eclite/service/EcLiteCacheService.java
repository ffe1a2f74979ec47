/*
 * Writes server data passed in as service messages into the local cache: message 4 stores a group
 * list with its participants, 5 stores a page of received messages, and 9 stores the groups of a
 * public account with their participants. Each case checks the DfineAction.insertEnable flag
 * before writing, and the group loops also check it once per group, returning at once if it is
 * off, which also skips the timing log. Participants are gathered in a map keyed by person id, so
 * each person is written once per batch.
 */
package com.dornemex.eas.eclite.service;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EcLiteCacheService extends EcLiteBaseService {

    /**
     * Handles message codes 4, 5 and 9 and ignores any other code; each handled case times itself
     * from its own beginTime for the log line.
     */
    @Override
    void handleMessage(EcLiteServiceMessage msg) {

        switch (msg.what) {
            case 4: {
                long beginTime = System.currentTimeMillis();
                List<Group> groups = (List<Group>) msg.get("groups");

                // small lists: only groups are cached, participants are not stored separately
                if (groups.size() < 3) {
                    for (Group g : groups) {
                        // The flag is checked once per group, so if it turns off partway through,
                        // the method returns before cacheGroups and nothing in the batch is
                        // cached.
                        if (DfineAction.insertEnable) {
                            for (PersonDetail person : g.paticipant) {
                                if (g.groupType == 1) {
                                    // Only participants of groupType 1 get lastUseTime set, from
                                    // that group's last send time.
                                    person.lastUseTime = g.lastMsgSendTime;
                                }
                            }

                        } else {
                            return;
                        }
                    }
                    Cache.cacheGroups(groups, true);
                } else {
                    // Keyed by person id. Example: person p is in group A (type 2) and then in
                    // group B (type 1); A's entry is put first, and B's put then replaces it,
                    // carrying B's lastMsgSendTime. If B came first, A's later entry would be
                    // skipped by containsKey.
                    Map<String, PersonDetail> persons = new HashMap<String, PersonDetail>();
                    for (Group g : groups) {
                        if (DfineAction.insertEnable) {
                            for (PersonDetail person : g.paticipant) {
                                if (g.groupType == 1) {
                                    person.lastUseTime = g.lastMsgSendTime;
                                    persons.put(person.id, person);
                                } else {
                                    if (!persons.containsKey(person.id)) {
                                        persons.put(person.id, person);
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                    }
                    List<PersonDetail> personDatas = new LinkedList<PersonDetail>(persons.values());
                    // Groups are cached with the false flag here, and the deduplicated
                    // participants follow in a single insertOrUpdate call.
                    Cache.cacheGroups(groups, false);
                    PersonCacheItem.insertOrUpdate(personDatas);
                }
                LogUtil.i("EcLiteCache", "CACHE_GROUP_LIST use:" + (System.currentTimeMillis() - beginTime));
            }
            break;
            case 5: {
                long beginTime = System.currentTimeMillis();
                if (DfineAction.insertEnable) {
                    List<RecMessageItem> recMsg = (List<RecMessageItem>) msg.get("msg");
                    String publicId = msg.getString("publicId");
                    String groupid = msg.getString("groupId");
                    String lastUpdateTime = msg.getString("lastUpdateTime");

                    // A blank publicId selects the overload that takes only the group id;
                    // otherwise publicId is passed along with it.
                    if (StringUtils.isBlank(publicId)) {
                        Cache.cacheMessages(groupid, lastUpdateTime, recMsg);
                    } else {
                        Cache.cacheMessages(publicId, groupid, lastUpdateTime, recMsg);
                    }

                    LogUtil.i("EcLiteCache", "CACHE_MESSAGE_LIST use:" + (System.currentTimeMillis() - beginTime));
                }
            }
            break;
            case 9: {
                long beginTime = System.currentTimeMillis();
                if (DfineAction.insertEnable) {
                    String publicId = msg.getString("publicId");
                    List<Group> groups = (List<Group>) msg.get("groups");
                    // The group and participant writes share one database transaction. It is
                    // marked successful only after every write, and the finally always ends it, so
                    // an exception, or a return because the flag turned off, ends the transaction
                    // without that mark.
                    StoreManager.getInstance().getDb().beginTransaction();
                    try {

                    Map<String, PersonDetail> persons = new HashMap<String, PersonDetail>();
                    for (Group g : groups) {
                        if (DfineAction.insertEnable) {
                            // Each group is written under publicId with false. Unlike case 4,
                            // participants here are first-seen-wins and their lastUseTime is not
                            // touched.
                            PublicGroupCacheItem.insertOrUpdate(publicId, g, false);
                            for (PersonDetail person : g.paticipant) {
                                if (!persons.containsKey(person.id)) {
                                    persons.put(person.id, person);
                                }
                            }
                        } else {
                            return;
                        }
                    }
                    List<PersonDetail> personDatas = new LinkedList<PersonDetail>(persons.values());
                    PersonCacheItem.insertOrUpdate(personDatas);

                    StoreManager.getInstance().getDb().setTransactionSuccessful();
                    } finally {
                        StoreManager.getInstance().getDb().endTransaction();
                    }
                    LogUtil.i("EcLiteCache", "CACHE_PUBLIC_ACCOUNT_GROUP_LIST use:" + (System.currentTimeMillis() - beginTime));
                }
            }
            break;
            default:
                break;
        }
    }
}
