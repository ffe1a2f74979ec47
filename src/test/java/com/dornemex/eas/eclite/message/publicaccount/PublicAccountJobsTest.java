/*
 * Robolectric tests of public-account messaging through a MessagingStandIn. Before each test, its
 * server gets one account, XT-10000, named Feedback and managed by the bobId user. The send helper
 * builds a text message addressed to that account and posts it through EcLite.sendMessage.
 * Switching users with logInAs lets one test play both the writer and the manager.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import static com.melvenix.client.MessagingStandIn.ecLite;
import static com.melvenix.client.MessagingStandIn.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.service.EcLite;
import com.melvenix.client.MessagingStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Public-account jobs against the messaging stand-in: subscribing, writing to an account, its manager answering. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobsTest {
  private MessagingStandIn standIn;

  @Before
  public void start() throws Exception {
    standIn = new MessagingStandIn();
    standIn.server.addPublicAccount(MessagingStandIn.EID, "XT-10000", "Feedback", standIn.bobId);
  }

  @After
  public void stop() {
    standIn.close();
  }

  private SendResponse send(String groupId, String text) throws Exception {
    SendMessageItem msg = new SendMessageItem();
    msg.msgType = SendMessageItem.TYPE_TEXT;
    msg.publicId = "XT-10000";
    msg.groupId = groupId;
    msg.content = text;
    // msgLen is the character count of the text, for example 16 for "The app is great".
    msg.msgLen = text.length();
    return (SendResponse) ecLite(6, () -> EcLite.sendMessage(msg));
  }

  @Test
  public void aSubscriptionShowsInTheAccountList() throws Exception {
    SubscribePublicAccountRequest subscribe = new SubscribePublicAccountRequest();
    subscribe.setId("XT-10000");
    subscribe.setData(1);
    assertTrue(remote(subscribe, new SubscribePublicAccountResponse()).isOk());
    PublicAccountListResponse list = remote(new PublicAccountListRequest(), new PublicAccountListResponse());
    assertEquals("Feedback", list.getAccounts().get(0).name);
    assertEquals(0, list.getAccounts().get(0).subscribe); // 0 = subscribed, as the app keeps it
  }

  @Test
  public void feedbackReachesTheManagerAndHisAnswerComesBack() throws Exception {
    // The first message passes no group id; the manager's reply below reuses the group id it
    // finds.
    assertTrue(send(null, "The app is great").isOk());

    standIn.logInAs(MessagingStandIn.BOB);
    // Logged in as the manager, the test expects the conversation started above as the first group
    // of the account's group list, and reuses its id for the reply.
    GroupListResponse groups = (GroupListResponse) ecLite(7, () -> EcLite.delayGetPublicAccountGroupList("XT-10000", "", 0));
    Group fromAlice = groups.getGroups().get(0);
    assertEquals("The app is great", fromAlice.lastMsg.content);
    assertTrue(send(fromAlice.groupId, "Thank you").isOk());

    standIn.logInAs(MessagingStandIn.ALICE);
    PublicAccountHistoryRequest history = new PublicAccountHistoryRequest();
    history.setPubaccId("XT-10000");
    history.setLastUpdateTime("");
    // Back as the writer, the history's first item is expected to be the reply, and its sender is
    // the account id rather than the manager's user id.
    PublicAccountHistoryResponse answer = remote(history, new PublicAccountHistoryResponse());
    assertEquals("Thank you", answer.getMessageItemList().get(0).content);
    assertEquals("XT-10000", answer.getMessageItemList().get(0).fromUserId);
  }
}
