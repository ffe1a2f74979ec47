/*
 * Drives chat features against a MessagingStandIn created fresh for each test. It mixes direct
 * request and response calls through remote() and ecLite() with Robolectric-built screens whose
 * views are clicked. Without a logInAs call the acting user is Alice. Tests switch users with
 * logInAs, so a message sent by one user can be checked from another's side. Helpers create a
 * group with Bob and Carol and read back its server state. Asynchronous results are awaited with
 * idleUntil or by advancing the main looper.
 */
package com.dornemex.eas.eclite.service;

import static com.melvenix.client.LocalHttpServer.idleUntil;
import static com.melvenix.client.MessagingStandIn.ecLite;
import static com.melvenix.client.MessagingStandIn.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.message.DelGroupUserResponse;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.GroupListRequest;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadRequest;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadResponse;
import com.dornemex.eas.eclite.message.MCallRequest;
import com.dornemex.eas.eclite.message.MCallResponse;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.message.UpdateGroupNameRequest;
import com.dornemex.eas.eclite.message.UpdateGroupNameResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatMsgTodoActivity;
import com.dornemex.eas.eclite.ui.ChatSettingActivity;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.melvenix.android.dailog.MyDialogBtnVoiceMeeting;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.ui.activity.DialogActivity;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.agvoice.AgoraVoiceActivity;
import com.melvenix.android.ui.agvoice.MessageEvent;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.push.XiaoMiMessageReceiver;
import com.melvenix.android.util.BusProvider;
import com.melvenix.client.LocalHttpServer;
import com.melvenix.client.MessagingStandIn;
import com.melvenix.client.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Chat jobs against the messaging stand-in: sending, the group list, messages, group changes, files, reading, share links, todos, voice meetings. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
  private MessagingStandIn standIn;

  @Before
  public void start() throws Exception {
    standIn = new MessagingStandIn();
  }

  @After
  public void stop() {
    Agora.logout("");
    standIn.close();
  }

  private SendResponse sendText(String toUserId, String text) throws Exception {
    // An empty group id makes this a one-to-one message to toUserId.
    return sendText(toUserId, "", text);
  }

  private SendResponse sendText(String toUserId, String groupId, String text) throws Exception {
    SendMessageItem msg = new SendMessageItem();
    msg.msgType = SendMessageItem.TYPE_TEXT;
    msg.toUserId = toUserId;
    msg.groupId = groupId;
    msg.content = text;
    // msgLen is the character count, for example 9 for "Hello Bob".
    msg.msgLen = text.length();
    // The client message id comes from the text's hash, so two sends of the same text in one test
    // carry the same id.
    msg.msgId = "client-" + text.hashCode();
    return (SendResponse) ecLite(6, () -> EcLite.sendMessage(msg));
  }

  @Test
  public void aTextToAColleagueComesBackInTheGroupListAndInHisMessages() throws Exception {
    SendResponse sent = sendText(standIn.bobId, "Hello Bob");
    assertTrue(sent.getError(), sent.isOk());

    // The new chat must be the first entry of the sender's group list, named after the other
    // person.
    GroupListResponse groups = (GroupListResponse) ecLite(2, () -> EcLite.delayGetGroupList("", 0));
    Group group = groups.getGroups().get(0);
    assertEquals(sent.getGroupId(), group.groupId);
    assertEquals("Bob", group.groupName);
    assertEquals("Hello Bob", group.lastMsg.content);

    // Reading as Bob shows the message reached the receiver's side, not only the sender's list.
    standIn.logInAs(MessagingStandIn.BOB);
    RecordTimelineResponse msgs = (RecordTimelineResponse) ecLite(3, () -> EcLite.delayGetMessageList(sent.getGroupId(), "", "", 0));
    assertEquals("Hello Bob", msgs.getMessageList().get(0).content);
    assertEquals(standIn.aliceId, msgs.getMessageList().get(0).fromUserId);
  }

  /**
   * Creates the group as the current user, Alice unless a test has switched, and returns only its
   * id.
   */
  private String groupWithBobAndCarol() throws Exception {
    CreateGroupRequest create = new CreateGroupRequest();
    create.addUserId(standIn.bobId);
    create.addUserId(standIn.carolId);
    return remote(create, new CreateGroupResponse()).getGroup().groupId;
  }

  /**
   * Reads the server's current state of the group, used after actions that change it.
   */
  private static Group groupInfo(String groupId) throws Exception {
    GroupInfoRequest info = new GroupInfoRequest();
    info.setGroupId(groupId);
    return remote(info, new GroupInfoResponse()).getGroup();
  }

  /** the group's chat screen, opened on the group */
  private static ChatActivity openChat(Group group) {
    // The chat screen gets both the id and the whole Group as "header".
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
        .putExtra("groupId", group.groupId).putExtra("header", group);
    // visible() attaches the views to a window, so the clicks and dialogs in the meeting tests
    // behave as on a device.
    return Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
  }

  @Test
  public void theSettingsOfAChatWithAColleagueNotYetCachedCloseWithANotice() {
    // Dave exists only on the server, so the phone has no cached record of him.
    String daveId = standIn.server.addPerson(MessagingStandIn.EID, "dave", "Dave", "Sales/North", "Clerk"); // joined after the last sync
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSettingActivity.class).putExtra("userId", daveId);
    // The activity finishes inside onCreate, so it is only created and destroyed; isFinishing()
    // being true is the whole check.
    assertTrue(Robolectric.buildActivity(ChatSettingActivity.class, intent).create().destroy().get().isFinishing()); // finished in onCreate: never resumed
  }

  @Test
  public void aGroupIsCreatedRenamedAndLeft() throws Exception {
    String groupId = groupWithBobAndCarol();

    UpdateGroupNameRequest rename = new UpdateGroupNameRequest();
    rename.setGroupId(groupId);
    rename.setGroupName("Launch team");
    assertTrue(remote(rename, new UpdateGroupNameResponse()).isOk());
    GroupInfoRequest info = new GroupInfoRequest();
    info.setGroupId(groupId);
    Group group = remote(info, new GroupInfoResponse()).getGroup();
    assertEquals("Launch team", group.groupName);
    // The group was created with Bob and Carol added, and paticipant must hold two entries.
    assertEquals(2, group.paticipant.size());

    DelGroupUserRequest quit = new DelGroupUserRequest();
    quit.setGroupId(groupId);
    // Alice removes herself; the group stays in her list but must come back disabled.
    quit.userIds.add(standIn.aliceId);
    assertTrue(remote(quit, new DelGroupUserResponse()).isOk());
    Group left = remote(new GroupListRequest(), new GroupListResponse()).getGroups().get(0);
    assertFalse(left.isEnable());
  }

  @Test
  public void aFileSentInChatIsDownloadedByTheColleague() throws Exception {
    File file = File.createTempFile("minutes", ".txt");
    Files.write(file.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
    SendMessageItem item = new SendMessageItem();
    item.msgType = SendMessageItem.TYPE_SHARE_FILE;
    item.toUserId = standIn.bobId;
    // The declared size 22 matches the byte length of the UTF-8 text written above: 7 + 1 + 2 + 1
    // + 3 + 1 + 7 for "minutes of the meeting".
    item.param = "{\"name\":\"minutes.txt\",\"ext\":\"txt\",\"size\":22}";
    SendResponse sent = MessageUtils.sendFileToServer(item, file);
    assertTrue(sent.getError(), sent.isOk());

    standIn.logInAs(MessagingStandIn.BOB);
    // Bob fetches the file by the group id and message id that Alice's send returned.
    File got = MessageUtils.getFileFromServer(null, sent.getGroupId(), sent.getMsgId());
    assertEquals("minutes of the meeting", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void aReceivedMessageIsUnreadUntilTheGroupIsMarkedRead() throws Exception {
    standIn.logInAs(MessagingStandIn.BOB);
    // Bob writes to Alice, so after switching back Alice has exactly one unread message.
    String groupId = sendText(standIn.aliceId, "Lunch?").getGroupId();

    standIn.logInAs(MessagingStandIn.ALICE);
    assertEquals(1, remote(new GroupListRequest(), new GroupListResponse()).getUnreadTotal());
    GroupMarkAllAsReadRequest read = new GroupMarkAllAsReadRequest();
    read.setGroupId(groupId);
    assertTrue(remote(read, new GroupMarkAllAsReadResponse()).isOk());
    // Marking the group read must bring Alice's unread total from 1 to 0.
    assertEquals(0, remote(new GroupListRequest(), new GroupListResponse()).getUnreadTotal());
  }

  @Test
  public void bobsMessageReachesTheOpenHomeByPollingAndItsGroupOpensInChat() throws Exception {
    String groupId = groupWithBobAndCarol(); // a group that Alice manages
    // Marks the app as not shown, so the assertion after launch proves the home screen itself made
    // it visible.
    EContactApplication.activityPaused(); // no screen of the app shown yet
    HomeMainFragmentActivity home = standIn.launch();
    assertTrue(EContactApplication.isActivityVisible());
    View decor = home.getWindow().getDecorView();
    // Waits until the group row, named after its three members, is drawn before the new message is
    // sent.
    LocalHttpServer.idleUntil(() -> MessagingStandIn.shownText(decor, "Alice, Bob, Carol") != null);

    standIn.logInAs(MessagingStandIn.BOB);
    // An empty toUserId with a group id sends into the group rather than to one person.
    assertTrue(sendText("", groupId, "Lunch at noon?").isOk());
    standIn.logInAs(MessagingStandIn.ALICE);
    // Advances the main looper by one polling interval, so the message service fetches again and
    // picks up Bob's message.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EcLiteGetMsgService.POLLING_INTERVAL));
    LocalHttpServer.idleUntil(() -> MessagingStandIn.shownText(decor, "Bob: Lunch at noon?") != null);

    // The found view is the text inside a row. The loop climbs to the row that is the ListView's
    // direct child, because performItemClick needs that row and its position.
    View row = MessagingStandIn.shownText(decor, "Bob: Lunch at noon?");
    while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
    ListView list = (ListView) row.getParent();
    list.performItemClick(row, list.getPositionForView(row), 0);
    // A one-element array lets the lambda store the started intent for the assertion after the
    // wait.
    Intent[] next = new Intent[1];
    LocalHttpServer.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
    assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
  }

  @Test
  public void aShareLinkGoesThroughThePickerToAColleagueFoundOnTheServer() throws Exception {
    standIn.server.addPerson(MessagingStandIn.EID, "13800000003", "Dave", "Support", "Engineer");
    // Without this flag the test has no server search; with it the picker looks people up on the
    // server.
    AppPrefs.setIsNetworkOrgTreeInfo(true); // no address book on the phone: the picker searches the server
    HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("cloudhub://share?shareType=1&text=Minutes&appName=Notes"))).setup().get();
    PersonContactsSelectActivity picker =
        Robolectric.buildActivity(PersonContactsSelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    ((EditText) picker.findViewById(R.id.contacts_select_search)).setText("dav");
    ListView persons = picker.findViewById(R.id.contacts_list);
    // Waits for the server search on "dav" to return exactly one person, Dave.
    idleUntil(() -> persons.getAdapter().getCount() == 1);
    // getView with a null convertView builds a fresh row for position 0, and clicking it selects
    // Dave.
    persons.getAdapter().getView(0, null, persons).performClick();
    picker.getTitleBar().getTopRightBtn().performClick();
    DialogShareChoiceActivity dialog =
        Robolectric.buildActivity(DialogShareChoiceActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
    dialog.findViewById(R.id.share_send).performClick();
    idleUntil(dialog::isFinishing);
    // The shared text from the link, "Minutes", must arrive as the last message of a new chat
    // named after Dave.
    Group group = remote(new GroupListRequest(), new GroupListResponse()).getGroups().get(0);
    assertEquals("Dave", group.groupName);
    assertEquals("Minutes", group.lastMsg.content);
  }

  @Test
  public void aHandledTodoMovesFromToDoToDoneOnThePhone() throws Exception {
    standIn.server.addTodo(standIn.aliceId, "Leave request", "Bob asks for two days off");
    standIn.server.addTodo(standIn.aliceId, "Expense claim", "Travel costs of the fair");
    Robolectric.buildActivity(HomeMainFragmentActivity.class).setup(); // its session list caches the todo chat
    idleUntil(() -> Cache.getSingleGroupid(Group.PERSON_ID_MSG_TODO) != null);
    ChatMsgTodoActivity todo = Robolectric.buildActivity(ChatMsgTodoActivity.class,
        new Intent().putExtra("groupId", Cache.getSingleGroupid(Group.PERSON_ID_MSG_TODO))).setup().get();
    ListView rows = todo.findViewById(R.id.listview);
    todo.findViewById(R.id.tv_task_daiban).performClick();
    idleUntil(() -> rows.getAdapter().getCount() == 2);
    rows.getAdapter().getView(0, null, rows).findViewById(R.id.chatting_todo_detail).performClick();
    idleUntil(() -> rows.getAdapter().getCount() == 1);
    todo.findViewById(R.id.tv_task_yiban).performClick();
    idleUntil(() -> "done".equals(((RecMessageItem) rows.getAdapter().getItem(0)).mTodoStatusItem.todoStatus));
  }

  @Test
  public void aVoiceMeetingStartedFromAGroupChatIsOrganisedByTheUserUntilSheEndsIt() throws Exception {
    String groupId = groupWithBobAndCarol();
    ChatActivity chat = openChat(groupInfo(groupId));
    chat.findViewById(R.id.chat_btn_more).performClick();
    AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
    // The label at index 2 is checked before that item is clicked, so a change in the panel's
    // order fails here rather than clicking the wrong action.
    assertEquals(chat.getString(R.string.chat_voice_meeting), shadowOf(panel).getItems()[2].toString());
    shadowOf(panel).clickOnItem(2);
    LocalHttpServer.idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
    Group running = groupInfo(groupId);
    // After the start the server holds call status 1 with Alice as organiser; ending the call must
    // bring the status back to 0.
    assertEquals(1, running.mCallStatus);
    assertEquals(standIn.aliceId, running.mCallOrganizer);

    AgoraVoiceActivity meeting =
        Robolectric.buildActivity(AgoraVoiceActivity.class, shadowOf(chat).getNextStartedActivity()).setup().visible().get();
    TextView end = meeting.findViewById(R.id.btn_exit);
    // The organiser's exit button must read "close meeting", not a plain leave label.
    assertEquals(meeting.getString(R.string.close_metting), end.getText().toString());
    end.performClick();
    // Ending needs confirmation; the right button of the dialog that opens confirms it.
    ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_right).performClick();
    LocalHttpServer.idleUntil(meeting::isFinishing);
    assertEquals(0, groupInfo(groupId).mCallStatus);
  }

  @Test
  public void aMeetingsFileShareNoticeLeftAndReturnedToClosesWhenTheShareEnds() {
    Intent share = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("message_sender_id", standIn.bobId);
    ActivityController<DialogActivity> notice = Robolectric.buildActivity(DialogActivity.class, share).setup();
    // Pause then resume: the notice was left and returned to before the share ends.
    notice.pause().resume();
    BusProvider.post(new MessageEvent("", standIn.bobId, 0,
        "{\"type\":\"0\",\"content\":\"" + MessageEvent.SHAREFILE_FINISH + "\",\"createby\":\"" + standIn.bobId + "\"}"));
    // The posted event is handled on the main looper, so it must run before the notice can be
    // finishing.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(notice.get().isFinishing());
  }

  @Test
  public void aVoiceMeetingInvitationShowsOnTheOpenScreenAndAcceptingJoinsIt() throws Exception {
    String groupId = groupWithBobAndCarol();
    MCallRequest start = new MCallRequest();
    start.setGroupId(groupId);
    start.setChannelId(groupId);
    start.setStatus(1);
    // Alice starts the call, status 1, on a channel named after the group, before Bob's side is
    // set up.
    assertTrue(remote(start, new MCallResponse()).isOk());

    standIn.logInAs(MessagingStandIn.BOB);
    // The push is taken as meant for this company only while this value is set; the finally block
    // resets it even if the wait fails, so later tests never see it.
    AppSPConfigModule.getInstance().setLastCust3gNo(MessagingStandIn.EID); // the company a login stores
    Application app = RuntimeEnvironment.getApplication();
    ChatActivity open = openChat(groupInfo(groupId));
    ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo(); // the device has the app on top
    top.topActivity = new ComponentName(app, ChatActivity.class);
    // The faked task list reports ChatActivity on top, so the app appears to be in the foreground
    // when the push arrives.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    try {
      new XiaoMiMessageReceiver().getMessage(app, "{\"content\":\"voice meeting\",\"groupId\":\"" + groupId
          + "\",\"mode\":" + BaiduPushMessage.MULTITALKMODE + "}", XiaoMiMessageReceiver.RECEIVE_PUSH_MSG);
      // The invitation dialog is shown asynchronously after the push is handled.
      LocalHttpServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogBtnVoiceMeeting);
    } finally {
      AppSPConfigModule.getInstance().setLastCust3gNo("");
    }
    MyDialogBtnVoiceMeeting invitation = (MyDialogBtnVoiceMeeting) ShadowDialog.getLatestDialog();
    assertTrue(invitation.isShowing());
    invitation.findViewById(R.id.mydialog_btn_right).performClick();

    Intent join = shadowOf(open).getNextStartedActivity();
    // Accepting starts the chat screen again with joinVoice set, and building it from that intent
    // goes straight on to the meeting screen.
    assertTrue(join.getBooleanExtra("joinVoice", false));
    ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, join).setup().get();
    assertEquals(AgoraVoiceActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
  }
}
