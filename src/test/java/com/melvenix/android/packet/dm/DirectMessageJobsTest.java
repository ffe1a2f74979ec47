/*
 * Robolectric tests of direct messages against a StatusServer that is started per test, where each
 * test adds its own users. The first test drives only the packets: a thread is created by one
 * user, answered by the other, and messages after the opening one are fetched. The second builds
 * the contact picker with the "mention" type, waits for the list filled from the server, ticks a
 * row and reads the "result" extra back.
 */
package com.melvenix.android.packet.dm;

import static com.melvenix.client.StatusServerLogin.send;
import static com.melvenix.client.StatusServerLogin.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import com.melvenix.android.domain.DirectMessage;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.ui.activity.GetContactListActivity;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.R;
import com.melvenix.client.StatusServerLogin;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.status.StatusServer;

/** Direct messages against the status server: a thread opened by one user, answered by the other; the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageJobsTest {
  private StatusServer server;

  @Before
  public void setUp() throws Exception {
    server = StatusServerLogin.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void threadIsOpenedAndAnswered() throws Exception {
    String alice = server.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK);
    String bob = server.addUser("bob", "pw", "Bob", StatusServerLogin.NETWORK);
    signIn(server, alice);
    HttpClientKDCommonPostPacket create = send(MessageBusinessPacket.createMultiDirectMessage(bob, "hi Bob", null, false, -1, -1, null));
    // The creation reply holds both the opening message and its thread, and each is parsed from
    // the same JSON object.
    DirectMessage first = DirectMessage.constructDirectMessages(create.mJsonObject);
    DirectMessageLion thread = DirectMessage.constructDirectMessageLion(create.mJsonObject);
    assertEquals(2, thread.participantCount);
    signIn(server, bob);
    send(MessageBusinessPacket.uploadMultiDirectMessage(thread.id, "hi Alice", null, false, -1, -1, null));
    List<DirectMessage> newer = DirectMessage.constructDirectMessages(
        send(MessageBusinessPacket.getNewDierectMessageByThreadId(thread.id, first.id, 20)).mJsonArray);
    assertEquals(1, newer.size());
    assertEquals("hi Alice", newer.get(0).text);
    assertEquals("Alice", newer.get(0).recipient.screenName);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void thePickerListsTheServersContactsAndReturnsThePickedOne() throws Exception {
    String alice = server.addUser("alice", "pw", "Alice", StatusServerLogin.NETWORK);
    server.addUser("bob", "pw", "Bob", StatusServerLogin.NETWORK);
    signIn(server, alice);
    Intent atButton = new Intent(RuntimeEnvironment.getApplication(), GetContactListActivity.class).putExtra("type", "mention");
    GetContactListActivity picker = Robolectric.buildActivity(GetContactListActivity.class, atButton).setup().get();
    ListView list = picker.findViewById(R.id.nearest_listview);
    // With Alice signed in, the three rows are the search bar, Bob and the footer, so Alice is not
    // listed among her own contacts.
    LocalHttpServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // search bar, Bob, footer
    // Position 1 is Bob, because the search bar takes position 0.
    list.performItemClick(null, 1, 0);
    picker.findViewById(R.id.finish).performClick();
    List<User> picked = (List<User>) shadowOf(picker).getResultIntent().getSerializableExtra("result");
    assertEquals("Bob", picked.get(0).getScreenName());
    assertEquals(1, picked.size());
  }
}
