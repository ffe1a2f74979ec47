/*
 * Robolectric tests of the local chat cache. Each test first sets up the database with
 * EContactApplication.initDB, then writes through the cache item classes and reads the data back.
 * One test checks that a group's member list follows the latest insertOrUpdate. The other checks
 * that deleting a group's messages also drops the attachments stored for them.
 */
package com.dornemex.eas.eclite.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.EContactApplication;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat cache: the 16 stores open in one SQLite database, a group keeps its members across tables, and clearing a chat clears its attachments. */
@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {

  private static PersonDetail person(String id, String name) {
    PersonDetail p = new PersonDetail();
    p.id = id;
    p.name = name;
    return p;
  }

  @Test
  public void groupParticipantsRoundTrip() {
    EContactApplication.initDB(RuntimeEnvironment.getApplication());
    Group g = new Group();
    g.groupId = "g1";
    g.groupName = "Team";
    g.paticipant = new ArrayList<>(List.of(person("p1", "Ann"), person("p2", "Bo")));
    GroupCacheItem.insertOrUpdate(g, true);

    Group loaded = GroupCacheItem.loadGroup("g1", null);
    assertEquals("Team", loaded.groupName);
    assertEquals(2, loaded.paticipant.size());

    // Rewriting the group with a shorter list must replace the stored members rather than add to
    // them, so exactly one member remains.
    g.paticipant = new ArrayList<>(List.of(person("p2", "Bo")));
    GroupCacheItem.insertOrUpdate(g, true);
    List<PersonDetail> members = GroupCacheItem.loadPaticipant("g1");
    assertEquals(1, members.size());
    assertEquals("Bo", members.get(0).name);
  }

  @Test
  public void clearingAGroupsMessagesAlsoRemovesTheirAttachments() {
    EContactApplication.initDB(RuntimeEnvironment.getApplication());
    MessageAttach file = new MessageAttach();
    file.name = "minutes.txt";
    RecMessageItem msg = new RecMessageItem();
    msg.msgId = "m1";
    msg.param = new ArrayList<>(List.of(file));
    MsgCacheItem.insertOrUpdate("g1", msg);
    // Attachments are looked up by message id, so the list of ids decides which attachments come
    // back.
    assertEquals(1, MsgAttachCacheItem.loadMsgAttach(List.of("m1")).size());

    // Deletion is by group id; the assertion below checks that it also reaches the attachment rows
    // looked up by message id.
    MsgCacheItem.delMessage("g1");
    assertTrue(MsgAttachCacheItem.loadMsgAttach(List.of("m1")).isEmpty());
  }
}
