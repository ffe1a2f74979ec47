package com.melvenix.android.packet.dm;

import static com.melvenix.client.StatusServerLogin.send;
import static com.melvenix.client.StatusServerLogin.signIn;
import static org.junit.Assert.assertEquals;

import com.melvenix.android.domain.DirectMessage;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.client.StatusServerLogin;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.status.StatusServer;

/** Direct messages against the status server: a thread opened by one user, answered by the other. */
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
}
