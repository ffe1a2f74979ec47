package com.melvenix.android.ui.push;

import static com.melvenix.client.MessagingStandIn.remote;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.MessagingStandIn;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Xiaomi push: a chat message pushed while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
  private MessagingStandIn standIn;

  @Before
  public void start() throws Exception {
    standIn = new MessagingStandIn();
    AppSPConfigModule.getInstance().setLastCust3gNo(MessagingStandIn.EID); // the company a login stores
  }

  @After
  public void stop() {
    // Cleared so the stored company does not carry into later tests.
    AppSPConfigModule.getInstance().setLastCust3gNo("");
    standIn.close();
  }

  @Test
  public void aPushedMessageBecomesANotificationWhoseTapOpensItsChat() throws Exception {
    // The send goes out with Bob's token, and the server answers with the group and message ids
    // that the push then refers to.
    standIn.logInAs(MessagingStandIn.BOB);
    SendMessageItem msg = new SendMessageItem();
    msg.msgType = SendMessageItem.TYPE_TEXT;
    msg.toUserId = standIn.aliceId;
    msg.content = "Lunch?";
    SendRequest send = new SendRequest();
    send.setMessage(msg);
    SendResponse sent = remote(send, new SendResponse());
    // Back to Alice, the receiver of the push.
    standIn.logInAs(MessagingStandIn.ALICE);

    Application app = RuntimeEnvironment.getApplication();
    // The payload names the group and message that the server really holds, so the chat that the
    // tap opens can be checked against the send.
    String push = "{\"content\":\"Bob: Lunch?\",\"groupId\":\"" + sent.getGroupId() + "\",\"msgId\":\"" + sent.getMsgId() + "\"}";
    new XiaoMiMessageReceiver().onReceive(app,
        new Intent().putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(push, 0, false)));
    Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotification(MelvenixPushManager.MSG_NOTIFICATION_ID);
    assertEquals("Bob: Lunch?", shadowOf(shown).getContentText());

    // getSavedIntent gives the intent the pending intent would deliver; building Home with it
    // stands in for the user's tap.
    Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
    HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, tap).setup().get();
    // Home starts the chat while it comes up, so the started intent is already queued after setup.
    Intent chat = shadowOf(home).getNextStartedActivity();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(sent.getGroupId(), chat.getStringExtra("groupId"));
  }
}
