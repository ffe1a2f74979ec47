/*
 * Runs one conversation screen for a single chat, a group chat or a public account. onCreate
 * resolves the group and peer from the extras and caches, shows the newest cached page or jumps to
 * a given message, and registers EcLite listeners and a receiver. onResume asks EcLite for newer
 * messages, which arrive through the list listeners and are appended. Outgoing messages become
 * pending rows keyed in pendingSends and go to EcLite; sendListener then swaps each for the server
 * copy or marks it failed for resend. finish and onDestroy settle unread state and undo the
 * registrations.
 */
package com.dornemex.eas.eclite.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.dailog.KdRecorderDialog;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.GroupChangeEvent;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SearchConversationInputActivity;
import com.melvenix.android.ui.agvoice.AgoraVoiceActivity;
import com.melvenix.android.ui.view.TopMentionCrouton;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.DelMessageRequest;
import com.dornemex.eas.eclite.message.DelMessageResponse;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.MCallRequest;
import com.dornemex.eas.eclite.message.MCallResponse;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.widget.ProgressLoadingWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * 聊天界面：与一个人、一个讨论组或一个公共号的消息；发送文字、图片、文件、语音；进入聊天设置。
 * 打开时先显示本地缓存的消息，再向服务器取新消息；消息由 EcLite 的发送服务依次发出。
 */
public class ChatActivity extends SwipeBackActivity implements XTMessageAdapter.MessageSender {

    /** 本群全部消息（跳到某条消息、聊天记录搜索时加载） */
    public static List<RecMessageItem> mAllMsgCache = null;

    /**
     * Weak, so a closed screen can still be collected. onCreate points it at the new screen, and
     * onDestroy clears it only if it still points at itself, since a newer screen may have
     * replaced it.
     */
    private static WeakReference<ChatActivity> sCurrent = new WeakReference<ChatActivity>(null);

    /**
     * Request codes that onActivityResult tells apart.
     */
    private static final int REQ_SETTING = 1;
    private static final int REQ_SEARCH = 2;
    private static final int REQ_PICK_IMAGE = 3;
    private static final int REQ_PICK_FILE = 4;
    /**
     * Rows per cached page; also how many of the newest messages jumpToMsg shows when the target
     * is not found.
     */
    private static final int PAGE_SIZE = 20;

    private String groupId;
    private String userId;
    private String publicId;
    private String title;
    private Group group;
    private PersonDetail personDetail;

    private ListView listView;
    private EditText etInput;
    private Button btnRecord;
    private View networkFailedView;
    private XTMessageAdapter adapter;
    private TopMentionCrouton mentionCrouton;
    private ProgressLoadingWindow loadWindow;
    /**
     * loadingMore blocks re-entry during a page load; canLoadMore turns false once a page comes
     * back short.
     */
    private boolean loadingMore = false;
    private boolean canLoadMore = true;

    /** 正在发送或发送失败的消息：本地临时msgId -> 发送内容 */
    private final Map<String, SendMessageItem> pendingSends = new HashMap<String, SendMessageItem>();

    /** 当前打开的聊天界面（聊天设置中退出群组时关闭它） */
    public static ChatActivity getChatActivity() {
        return sCurrent.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_chat_activity);
        sCurrent = new WeakReference<ChatActivity>(this);
        readExtras(getIntent().getExtras());
        if (StringUtils.isBlank(groupId) && StringUtils.isBlank(userId)) {
            // Calls the parent finish directly, skipping this class's finish bookkeeping; because
            // adapter stays null, onDestroy also returns early.
            super.finish();
            return;
        }
        initViews();
        updateTitle();

        // The listeners and receiver registered here are removed in onDestroy.
        EcLite.addListener(sendListener);
        EcLite.addListener(groupListListener);
        EcLite.addListener(messageListListener);
        EcLite.addListener(publicMessageListListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.chatactivity_close");
        filter.addAction("com.dornemex.xt.net_state");
        registerReceiver(receiver, filter);

        // The static full-message cache may still hold another group's messages from an earlier
        // screen, so it is dropped before jumpToMsg could reuse it.
        if (mAllMsgCache != null) {
            mAllMsgCache.clear();
            mAllMsgCache = null;
        }
        String msgId = getIntent().getStringExtra("msgId");
        // A msgId extra opens the chat at that message instead of the newest page, and no mention
        // tip is shown then.
        if (!StringUtils.isBlank(msgId)) {
            jumpToMsg(msgId);
        } else {
            loadLocalMessages();
            showMentionTip();
        }

        ArrayList<String> pics = getIntent().getStringArrayListExtra("selectFromGalleryPicDirArr");
        if (pics != null) {
            // Gallery paths passed in are sent at once as one image message each, in list order.
            for (String path : pics) {
                sendImage(path);
            }
        }
        // The voice meeting needs a group, so this extra is ignored for chats without one.
        if (getIntent().getBooleanExtra("joinVoice", false) && group != null) {
            openVoiceMeeting();
        }
    }

    private void openVoiceMeeting() {
        Intent voice = new Intent(this, AgoraVoiceActivity.class);
        voice.putExtra("group", group);
        startActivity(voice);
    }

    private void readExtras(Bundle data) {
        if (data == null) {
            return;
        }
        groupId = data.getString("groupId");
        userId = data.getString("userId");
        publicId = data.getString("publicId");
        title = data.getString("title");
        Object person = data.getSerializable("personDetail");
        // A personDetail extra wins over a PersonDetail passed as header; the person cache is only
        // the last resort.
        if (person instanceof PersonDetail) {
            personDetail = (PersonDetail) person;
        }
        Object header = data.getSerializable("header");
        if (personDetail == null && header instanceof PersonDetail) {
            personDetail = (PersonDetail) header;
        }
        if (StringUtils.isBlank(publicId)) {
            // A blank publicId is normalised to the empty string, and later code tests it with
            // isBlank to tell ordinary chats from public-account chats.
            publicId = "";
        }
        if (personDetail == null && !StringUtils.isBlank(userId)) {
            personDetail = PersonCacheItem.getPersonDetail(userId);
        }
        try {
            if (StringUtils.isBlank(publicId)) {
                if (StringUtils.isBlank(groupId) && !StringUtils.isBlank(userId)) {
                    // When only a userId is given, the single-chat group id is looked up from the
                    // cache.
                    groupId = Cache.getSingleGroupid(userId);
                }
                if (!StringUtils.isBlank(groupId)) {
                    group = Cache.loadGroup(groupId);
                }
            } else if (!StringUtils.isBlank(groupId)) {
                // Public-account groups come from their own cache.
                group = PublicGroupCacheItem.loadGroup(groupId);
            }
        } catch (Exception e) {
            // A failed load is only logged; group stays null and may still be filled from the
            // header extra below.
            LogUtil.e("ChatActivity", "load group " + groupId, e);
        }
        if (group == null && header instanceof Group) {
            group = (Group) header;
        }
        // For a group that is not of type 2 and has exactly one participant, that participant
        // becomes the peer userId.
        if (StringUtils.isBlank(userId) && group != null && group.groupType != 2 && group.paticipant != null
                && group.paticipant.size() == 1) {
            userId = group.paticipant.get(0).id;
        }
    }

    private void initViews() {
        listView = findViewById(R.id.listview);
        etInput = findViewById(R.id.chat_et_input);
        btnRecord = findViewById(R.id.chat_btn_record);
        networkFailedView = findViewById(R.id.chat_tv_network_failed);
        // Sets the initial state of the offline banner; the receiver keeps it current afterwards.
        networkFailedView.setVisibility(NetworkStateReceiver.isNetworkAvailable() ? View.GONE : View.VISIBLE);

        adapter = new XTMessageAdapter(this, publicId, groupId, userId);
        adapter.setMessageSender(this);
        adapter.setPublicUserAvatar(getIntent().getStringExtra("publicUserAvatar"));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Older messages load only when scrolling stops with the first row visible.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    loadMoreMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });

        // A group that disallows chatting hides the input bar and shows the disabled notice
        // instead.
        boolean unable = group != null && group.isUnableChatBottom();
        findViewById(R.id.chat_bottom).setVisibility(unable ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_tv_disabled).setVisibility(unable ? View.VISIBLE : View.GONE);

        findViewById(R.id.chat_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.chat_btn_voice_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to voice when the record button is currently hidden, and hides the
                // keyboard; pressing again restores the text input.
                boolean voice = btnRecord.getVisibility() != View.VISIBLE;
                btnRecord.setVisibility(voice ? View.VISIBLE : View.GONE);
                etInput.setVisibility(voice ? View.GONE : View.VISIBLE);
                ((Button) v).setText(voice ? R.string.chat_keyboard : R.string.chat_voice);
                if (voice) {
                    ActivityUtils.hideInputManager(ChatActivity.this);
                }
            }
        });
        findViewById(R.id.chat_btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        KdRecorderDialog recorder = new KdRecorderDialog(this);
        recorder.setControlButton(btnRecord);
        recorder.setOnRecorderListener(new KdRecorderDialog.OnRecorderListener() {
            @Override
            public void OnRecorderComplete(boolean isSuccess, String workSpacePath, String fileName, String filePath,
                                           float recorderDuration) {
                // Only successful recordings are sent.
                if (isSuccess) {
                    sendVoice(filePath, recorderDuration);
                }
            }

            @Override
            public void onRecorderStart() {
                // Playback in the list stops when recording begins.
                adapter.stopVoice();
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSetting();
            }
        });
    }

    private void updateTitle() {
        if (StringUtils.isBlank(title)) {
            // Without a title extra, the title falls back to the group name, then the person's
            // name, then an empty string.
            title = group != null ? group.groupName : (personDetail != null ? personDetail.name : "");
        }
        if (group != null && group.groupType == 2) {
            // Type 2 groups show the participant count plus one in the title.
            mTitleBar.setTopTitle(getString(R.string.chat_people_count, title, group.paticipant.size() + 1));
        } else {
            mTitleBar.setTopTitle(title);
        }
    }

    private void gotoSetting() {
        // Public accounts open their info page instead of chat settings, using publicId, or else
        // userId, as the account id.
        if (!StringUtils.isBlank(publicId) || (group != null && group.isPublicAccount())) {
            String pubId = !StringUtils.isBlank(publicId) ? publicId : userId;
            ActivityIntentTools.gotoPublicInfoActivity(this, pubId, personDetail);
            return;
        }
        Intent intent = new Intent(this, ChatSettingActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        startActivityForResult(intent, REQ_SETTING);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void showMoreMenu() {
        boolean groupChat = group != null && group.groupType == 2;
        // Only type 2 groups get the third item, so which == 2 can only mean the voice meeting.
        String[] items = groupChat
                ? new String[]{getString(R.string.picture), getString(R.string.file), getString(R.string.chat_voice_meeting)}
                : new String[]{getString(R.string.picture), getString(R.string.file)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 2) {
                    startVoiceMeeting();
                    return;
                }
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                // Item 0 picks an image and item 1 any file; both results come back through
                // onActivityResult.
                pick.setType(which == 0 ? "image/*" : "*/*");
                startActivityForResult(pick, which == 0 ? REQ_PICK_IMAGE : REQ_PICK_FILE);
            }
        }).show();
    }

    /** 在群里发起语音会议：告诉服务器会议开始（status 1），自己做主持人，再进入会议 */
    private void startVoiceMeeting() {
        MCallRequest req = new MCallRequest();
        req.setGroupId(groupId);
        // Reached only from the group-chat menu, so group is non-null here; without a channelId,
        // the group id names the channel.
        req.setChannelId(StringUtils.isBlank(group.channelId) ? groupId : group.channelId);
        req.setStatus(1);
        NetInterface.doSimpleHttpRemoter(req, new MCallResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (!r.isOk()) {
                    ToastUtils.showMessage(ChatActivity.this, R.string.chat_voice_meeting_failed);
                    return;
                }
                // Records the meeting locally: the organizer is the external id for external
                // groups and the user id otherwise, with status 1 and a start time of now.
                group.mCallOrganizer = group.isExtGroup() ? Me.get().getExtId() : Me.get().id;
                group.mCallStatus = 1;
                group.mCallStartTime = System.currentTimeMillis();
                openVoiceMeeting();
            }
        });
    }

    // ---------- 消息加载 ----------

    private void loadLocalMessages() {
        if (StringUtils.isBlank(groupId)) {
            return;
        }
        List<RecMessageItem> msgs = MsgCacheItem.loadMsgFromCache(groupId, String.valueOf(PAGE_SIZE));
        // A full page means older messages may exist; a short page disables loading more.
        canLoadMore = msgs.size() >= PAGE_SIZE;
        adapter.changeDataList(msgs);
        // Scrolls to the newest message.
        listView.setSelection(adapter.getCount() - 1);
    }

    /** 滑到顶部时加载更早的一页本地消息 */
    private void loadMoreMessages() {
        if (loadingMore || !canLoadMore || StringUtils.isBlank(groupId)) {
            return;
        }
        loadingMore = true;
        // Pending sends are in the list but not in the cache, so they are left out of the offset:
        // 42 rows with 2 pending give the limit "40,20".
        int loaded = adapter.getCount() - pendingSends.size();
        List<RecMessageItem> older = MsgCacheItem.loadMsgFromCache(groupId, loaded + "," + PAGE_SIZE);
        canLoadMore = older.size() >= PAGE_SIZE;
        int before = adapter.getCount();
        adapter.appendAll(older, true, 0);
        // Selecting the number of rows added keeps the previous top row in view: 40 rows before
        // and 60 after selects row 20.
        listView.setSelection(adapter.getCount() - before);
        // Cleared in the same call, so the flag only guards against re-entry during the load.
        loadingMore = false;
    }

    /** 从服务器取本群的新消息，结果由 messageListListener 收到 */
    private void fetchNewMessages() {
        if (StringUtils.isBlank(groupId)) {
            return;
        }
        if (StringUtils.isBlank(publicId)) {
            // Asks for messages from the group's last update time; the reply arrives later through
            // the matching list listener.
            EcLite.delayGetMessageList(groupId, userId, Cache.getUpdateLastUpdateTime(groupId), 0);
        } else {
            EcLite.delayGetPublicAccountMessageList(groupId, publicId,
                    PublicGroupCacheItem.getUpdateLastUpdateTime(groupId), 0);
        }
    }

    /** 跳到某条消息：显示从该消息起到最新的全部消息 */
    private void jumpToMsg(final String msgId) {
        if (StringUtils.isBlank(groupId)) {
            return;
        }
        // Created once and reused by later jumps.
        if (loadWindow == null) {
            loadWindow = new ProgressLoadingWindow(this, getString(R.string.chat_loading));
        }
        // Posted so the window is shown after the list is laid out.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (loadWindow != null) {
                    loadWindow.show(listView);
                }
            }
        });
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            List<RecMessageItem> datas;

            @Override
            public void run(Object data) throws AbsException {
                // The static cache is loaded on the worker thread once and reused while it holds
                // messages.
                if (mAllMsgCache == null || mAllMsgCache.isEmpty()) {
                    mAllMsgCache = Cache.queryAllMsg(groupId);
                }
                datas = new ArrayList<RecMessageItem>();
                if (mAllMsgCache != null) {
                    int index = -1;
                    for (int i = 0; i < mAllMsgCache.size(); i++) {
                        if (msgId.equals(mAllMsgCache.get(i).msgId)) {
                            index = i;
                            break;
                        }
                    }
                    // A missing target falls back to the newest PAGE_SIZE messages. With 130
                    // cached messages, a target found at 45 shows 45 to 129, and a missing one
                    // shows 110 to 129.
                    int from = index >= 0 ? index : Math.max(0, mAllMsgCache.size() - PAGE_SIZE);
                    datas.addAll(mAllMsgCache.subList(from, mAllMsgCache.size()));
                }
            }

            @Override
            public void success(Object data) {
                dismissLoadWindow();
                // The window is dismissed even if the screen is closing, but the list is then left
                // alone.
                if (isFinishing()) {
                    return;
                }
                adapter.changeDataList(datas);
                // The target message is shown at the top, and scrolling up may load more again.
                canLoadMore = true;
                listView.setSelection(0);
            }

            @Override
            public void fail(Object data, AbsException exception) {
                dismissLoadWindow();
            }
        });
    }

    private void dismissLoadWindow() {
        if (loadWindow != null) {
            loadWindow.dismiss();
        }
    }

    /** 有人@我时在顶部提示，点击跳到该消息 */
    private void showMentionTip() {
        // Runs only when the group reports unread mentions.
        if (group == null || group.mentionUnreadCount <= 0) {
            return;
        }
        final RecMessageItem mention = MsgCacheItem.queryLastestMentionMsgItem(groupId,
                RecMessageItem.NOTIFY_TYPE_MENTION);
        if (mention == null) {
            return;
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the screen has started closing.
                if (isFinishing()) {
                    return;
                }
                mentionCrouton = new TopMentionCrouton(ChatActivity.this);
                mentionCrouton.showMention(mention, new TopMentionCrouton.TopMentionListener() {
                    @Override
                    public void onMentionClick(RecMessageItem msg) {
                        jumpToMsg(msg.msgId);
                    }
                });
            }
        });
    }

    private void onMessagesReceived(RecordTimelineResponse resp) {
        if (!resp.isOk() || isFinishing()) {
            return;
        }
        // Responses for another group are ignored; a response without a group id is taken for this
        // one.
        if (resp.getGroupId() != null && !resp.getGroupId().equals(groupId)) {
            return;
        }
        List<RecMessageItem> msgs = resp.getMessageList();
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        // Auto-scrolls only if the user was already at the end: with 50 rows, a last visible
        // position of 48 or more counts as the end.
        boolean atBottom = listView.getLastVisiblePosition() >= adapter.getCount() - 2;
        // New messages go before the pending sends at the end of the list.
        adapter.appendAll(msgs, false, pendingCount());
        if (atBottom) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    /** 列表末尾还在发送中的消息条数（新收到的消息插在它们之前） */
    private int pendingCount() {
        int n = 0;
        List<RecMessageItem> datas = adapter.getDatas();
        // Counts trailing rows whose msgId is pending and stops at the first that is not:
        // [received, pending, pending] gives 2.
        for (int i = datas.size() - 1; i >= 0 && pendingSends.containsKey(datas.get(i).msgId); i--) {
            n++;
        }
        return n;
    }

    // ---------- 发送 ----------

    private SendMessageItem newSendItem(int msgType) {
        SendMessageItem item = new SendMessageItem();
        // A temporary id from System.nanoTime that keys pendingSends until the server returns the
        // real id.
        item.msgId = "" + System.nanoTime();
        item.msgType = msgType;
        item.groupId = groupId;
        item.publicId = publicId;
        // toUserId is set for a chat with no group yet and for groups not of type 2.
        if (StringUtils.isBlank(groupId) || (group != null && group.groupType != 2)) {
            item.toUserId = userId;
        }
        return item;
    }

    private void sendText() {
        String text = etInput.getText().toString();
        if (StringUtils.isStickBlank(text)) {
            return;
        }
        SendMessageItem item = newSendItem(SendMessageItem.TYPE_TEXT);
        item.content = text;
        item.msgLen = text.length();
        // The input is cleared before sending, so the text then lives only in the pending row.
        etInput.setText("");
        send(item, null);
    }

    private void sendImage(String path) {
        // Compression depends on whether Wi-Fi is connected; a null path means it failed, and
        // nothing is sent.
        String compressed = ImageUtils.saveImageFile(NetworkUtils.isWifiNetConnect(this), path);
        if (compressed == null) {
            ToastUtils.showMessage(this, R.string.image_processing_failed);
            return;
        }
        SendMessageItem item = newSendItem(SendMessageItem.TYPE_IMAGE);
        // The encrypted copy's name is derived from the temporary msgId and the large image size.
        String enc = MessageUtils.genImageMsgFileName(item.msgId, ImageController.BigSize.x, ImageController.BigSize.y);
        if (!encryptTo(compressed, enc)) {
            ToastUtils.showMessage(this, R.string.image_processing_failed);
            return;
        }
        item.isGif = compressed.toLowerCase().endsWith(".gif") ? 1 : 0;
        // msgLen is the compressed file's size in bytes, and content is its file name.
        item.msgLen = (int) new File(compressed).length();
        item.content = new File(compressed).getName();
        item.param = "{}";
        item.getBundle().putString("BigImg", enc);
        send(item, compressed);
    }

    private void sendVoice(String amrPath, float duration) {
        SendMessageItem item = newSendItem(SendMessageItem.TYPE_VOICE);
        String enc = MessageUtils.genMsgFileName(item.msgId);
        if (!encryptTo(amrPath, enc)) {
            return;
        }
        // The plain recording is deleted only after the encrypted copy is written; if that fails,
        // nothing is sent and the recording stays.
        new File(amrPath).delete();
        // Whole seconds, at least 1: 0.4 s gives 1, and 2.5 s rounds to 3.
        item.msgLen = Math.max(1, Math.round(duration));
        item.content = "";
        item.getBundle().putString("Voice", enc);
        send(item, null);
    }

    private void sendFile(String path, String name) {
        File file = new File(path);
        SendMessageItem item = newSendItem(SendMessageItem.TYPE_SHARE_FILE);
        item.msgType_disk_file_share = true;
        item.content = name;
        item.msgLen = (int) file.length();
        int dot = name.lastIndexOf('.');
        JSONObject param = new JSONObject();
        try {
            param.put("name", name);
            // Takes the extension after the last dot, lowercased: "Report.PDF" gives "pdf", and a
            // name without a dot gives an empty string.
            param.put("ext", dot >= 0 ? name.substring(dot + 1).toLowerCase() : "");
            param.put("size", String.valueOf(file.length()));
            param.put("mtime", DateUtils.getFormatDateTime(new Date()));
        } catch (Exception e) {
            LogUtil.e("ChatActivity", "file param", e);
        }
        item.param = param.toString();
        item.oriPath = path;
        send(item, null);
    }

    /**
     * 先把消息以“发送中”加到列表末尾，再交给发送服务
     *
     * @param localImage 图片消息的本地明文图片，发送期间用它显示
     */
    private void send(SendMessageItem item, String localImage) {
        // The pending row is built from the item without a server response.
        RecMessageItem rec = item.changeToRec(null);
        rec.groupId = groupId;
        if (localImage != null) {
            // The plain local image is shown while the message is being sent.
            rec.oriPath = localImage;
        }
        // Registered before EcLite.sendMessage so that onSendResult can find the item when the
        // reply comes.
        pendingSends.put(item.msgId, item);
        adapter.appendAll(Collections.singletonList(rec), false, 0);
        listView.setSelection(adapter.getCount() - 1);
        EcLite.sendMessage(item);
    }

    @Override
    public void resend(RecMessageItem msg) {
        // Only items still in pendingSends can be resent; others are ignored.
        SendMessageItem item = pendingSends.get(msg.msgId);
        if (item == null) {
            return;
        }
        msg.status = SendMessageItem.STATUS_SENDING;
        adapter.notifyDataSetChanged();
        // groupId may have been assigned by an earlier send's result since this item was built.
        item.groupId = groupId;
        EcLite.sendMessage(item);
    }

    private void onSendResult(SendResponse resp) {
        SendMessageItem item = resp.getSourceMsg();
        // Identity check: replies for items sent by another screen, or for items already completed
        // or deleted here, are ignored.
        if (item == null || pendingSends.get(item.msgId) != item) {
            return;
        }
        RecMessageItem pending = findInList(item.msgId);
        // On failure the item stays in pendingSends, so resend can retry it from the failed row.
        if (!resp.isOk() || StringUtils.isBlank(resp.getMsgId())) {
            if (pending != null) {
                pending.status = SendMessageItem.STATUS_FAIL;
                adapter.notifyDataSetChanged();
            }
            ToastUtils.showMessage(this, R.string.send_faild);
            return;
        }
        pendingSends.remove(item.msgId);
        // In a new single chat, the first reply carries the group id the server assigned, and the
        // adapter and EcLite then use it.
        if (StringUtils.isBlank(groupId) && !StringUtils.isBlank(resp.getGroupId())) {
            groupId = resp.getGroupId();
            adapter.setGroupId(groupId);
            EcLite.setCurrentGroupId(groupId);
        }
        RecMessageItem sent = item.changeToRec(resp);
        sent.groupId = groupId;
        sent.nickname = null;
        if (pending != null && item.msgType == SendMessageItem.TYPE_IMAGE) {
            // Moves the image loader's cached picture from the pending row to the sent one.
            ActivityIntentTools.updateImageLoaderCache(pending, sent);
        }
        // The sent copy is cached, replaces the pending row, and is placed before any sends still
        // pending.
        Cache.cacheMessage(groupId, sent);
        if (pending != null) {
            adapter.deleteItem(pending);
        }
        adapter.appendAll(Collections.singletonList(sent), false, pendingCount());
        listView.setSelection(adapter.getCount() - 1);
    }

    private RecMessageItem findInList(String msgId) {
        for (RecMessageItem m : adapter.getDatas()) {
            if (msgId.equals(m.msgId)) {
                return m;
            }
        }
        return null;
    }

    /** 消息文件按 XOR 0x80 加密后上传和保存 */
    private static boolean encryptTo(String src, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Creates the destination's folder first, in case it does not exist.
            new File(dest).getParentFile().mkdirs();
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            MessageUtils.encrypt(in, out);
            return true;
        } catch (Exception e) {
            LogUtil.e("ChatActivity", "encrypt " + src, e);
            return false;
        } finally {
            // Both streams are closed on success and failure alike.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /** 选中的文件复制到缓存目录（内容提供者的地址不一定有文件路径） */
    private File copyToCache(Uri uri, String name) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies into the cache folder under the given name; an existing file with that name
            // is overwritten.
            File dest = new File(getCacheDir(), name);
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(dest);
            IOUtils.copy(in, out);
            return dest;
        } catch (Exception e) {
            LogUtil.e("ChatActivity", "copy " + uri, e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    private String displayName(Uri uri) {
        Cursor c = null;
        try {
            c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            LogUtil.e("ChatActivity", "name of " + uri, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Without a display name, the URI's last path segment is used, or "file" if there is none.
        String last = uri.getLastPathSegment();
        return last != null ? last : "file";
    }

    // ---------- 删除 ----------

    /** 删除一条消息（本地和服务器） */
    void deleteMsg(final RecMessageItem msg) {
        adapter.deleteItem(msg);
        // A message that was never sent is only removed locally. Otherwise it is deleted from the
        // cache and then from the server, and its image is removed once the server confirms.
        if (pendingSends.remove(msg.msgId) != null) {
            return;
        }
        MsgCacheItem.delete(groupId, msg);
        DelMessageRequest req = new DelMessageRequest();
        req.setGroupId(groupId);
        req.setMsgId(msg.msgId);
        req.setPublicId(publicId);
        NetInterface.doSimpleHttpRemoter(req, new DelMessageResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    adapter.deleteImage(msg);
                }
            }
        });
    }

    /** 我已不在群中（退出或被移出）：关闭聊天 */
    public void finishForNoPerson() {
        // isQuit makes finish delete this group's local records instead of marking them read.
        isQuit = true;
        finish();
    }

    private boolean isQuit = false;

    // ---------- 回调 ----------

    private final EcLiteMessageCallback sendListener = new EcLiteMessageCallback() {
        @Override
        public void callback(Response r) {
            // Replies for this listener are handled as SendResponse.
            onSendResult((SendResponse) r);
        }

        @Override
        public int getType() {
            return 6;
        }
    };

    /** 消息记录：3 讨论组/单聊，8 公共号 */
    private final EcLiteMessageCallback messageListListener = messageListener(3);
    private final EcLiteMessageCallback publicMessageListListener = messageListener(8);

    private EcLiteMessageCallback messageListener(final int type) {
        return new EcLiteMessageCallback() {
            @Override
            public void callback(Response r) {
                onMessagesReceived((RecordTimelineResponse) r);
            }

            @Override
            public int getType() {
                return type;
            }
        };
    }

    /** 群组列表更新时刷新本群的名称、成员，并通知聊天设置 */
    private final EcLiteMessageCallback groupListListener = new EcLiteMessageCallback() {
        @Override
        public void callback(Response r) {
            GroupListResponse resp = (GroupListResponse) r;
            if (!resp.isOk() || groupId == null) {
                return;
            }
            // Replaces the group object and title with the fresh copy, then posts a
            // GroupChangeEvent for the group.
            for (Group g : resp.getGroups()) {
                if (groupId.equals(g.groupId)) {
                    group = g;
                    title = g.groupName;
                    updateTitle();
                    BusProvider.post(new GroupChangeEvent(groupId));
                    break;
                }
            }
        }

        @Override
        public int getType() {
            // Replies for this listener are handled as GroupListResponse.
            return 2;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dornemex.xt.chatactivity_close".equals(intent.getAction())) {
                String closeId = intent.getStringExtra("groupId");
                // Only a close request for this screen's group finishes it.
                if (closeId != null && closeId.equals(groupId)) {
                    finish();
                }
            } else {
                // Any other action, which here means the network state broadcast, refreshes the
                // offline banner.
                networkFailedView.setVisibility(NetworkStateReceiver.isNetworkAvailable() ? View.GONE : View.VISIBLE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request here needs returned data, so cancelled results are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQ_SETTING:
                // Checked in this order, so only the first matching flag takes effect.
                if (data.getBooleanExtra("QuitGroup", false)) {
                    finishForNoPerson();
                } else if (data.getBooleanExtra("DeleteAll", false)) {
                    adapter.clearAllData();
                    canLoadMore = false;
                } else if (data.getIntExtra("SearchType", -1) == 3) {
                    SearchConversationInputActivity.actionSearch(REQ_SEARCH, this, groupId, publicId, userId, title);
                } else if (!StringUtils.isBlank(data.getStringExtra("extra_messageid"))) {
                    jumpToMsg(data.getStringExtra("extra_messageid"));
                } else if (!StringUtils.isBlank(data.getStringExtra("groupId"))) {
                    Group g = Cache.loadGroup(data.getStringExtra("groupId"));
                    // A result naming this same group changes nothing.
                    if (g != null && !g.groupId.equals(groupId)) {
                        // 单聊中加人后建了新的讨论组
                        Intent chat = new Intent(this, ChatActivity.class);
                        chat.putExtra("groupId", g.groupId);
                        chat.putExtra("title", g.groupName);
                        startActivity(chat);
                        finish();
                    }
                }
                break;
            case REQ_SEARCH:
                String msgId = data.getStringExtra("extra_messageid");
                if (!StringUtils.isBlank(msgId)) {
                    jumpToMsg(msgId);
                }
                break;
            case REQ_PICK_IMAGE:
                if (data.getData() != null) {
                    String path = ImageUtils.getPath(this, data.getData().toString());
                    if (path == null) {
                        // When the URI gives no file path, the image is copied to the cache as
                        // pick_ followed by the current milliseconds and .jpg.
                        File copy = copyToCache(data.getData(), "pick_" + System.currentTimeMillis() + ".jpg");
                        path = copy != null ? copy.getAbsolutePath() : null;
                    }
                    if (path != null) {
                        sendImage(path);
                    }
                }
                break;
            case REQ_PICK_FILE:
                if (data.getData() != null) {
                    // File.getName drops any path part of the display name, so "a/b.txt" is saved
                    // as "b.txt".
                    String name = new File(displayName(data.getData())).getName();
                    File copy = copyToCache(data.getData(), name);
                    if (copy != null) {
                        sendFile(copy.getAbsolutePath(), name);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
        // Tells EcLite which group is open; finish resets it to an empty string.
        EcLite.setCurrentGroupId(groupId);
        // New messages are fetched unless the group is known, disabled and not a public account.
        if (group == null || group.isEnable() || group.isPublicAccount()) {
            fetchNewMessages();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.activityPaused();
        // Voice playback stops when the screen leaves the foreground.
        adapter.stopVoice();
    }

    @Override
    public void finish() {
        EcLite.setCurrentGroupId("");
        ActivityUtils.hideInputManager(this);
        // A null adapter means onCreate ended early, so there is nothing to settle.
        if (adapter != null && !StringUtils.isBlank(groupId)) {
            if (isQuit) {
                // After leaving the group, its local records are deleted. Otherwise all messages
                // are marked read and the unread count is cleared, using helper type 3 for public
                // accounts and 0 otherwise.
                new XTMessageDataHelper(this, 0, null).deleteByGroupId(groupId);
            } else {
                MsgCacheItem.markAllAsRead(groupId);
                XTMessageDataHelper helper = new XTMessageDataHelper(this, StringUtils.isBlank(publicId) ? 0 : 3,
                        publicId);
                ActivityIntentTools.clearUnreadCount(this, helper, groupId);
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer screen has replaced it.
        if (sCurrent.get() == this) {
            sCurrent = new WeakReference<ChatActivity>(null);
        }
        // A screen that ended early in onCreate registered nothing to undo.
        if (adapter == null) {
            return;
        }
        dismissLoadWindow();
        TopMentionCrouton.hideMention(mentionCrouton);
        unregisterReceiver(receiver);
        EcLite.removeListener(sendListener);
        EcLite.removeListener(groupListListener);
        EcLite.removeListener(messageListListener);
        EcLite.removeListener(publicMessageListListener);
        adapter.stopVoice();
        // The static message cache is released with the screen.
        if (mAllMsgCache != null) {
            mAllMsgCache.clear();
            mAllMsgCache = null;
        }
    }
}
