/*
 * Shows one group's cached to-do messages as a list that can be switched between three task tabs
 * and narrowed by a filter panel of source entries. onCreate resolves the group from intent extras
 * or a URI, builds the adapter, jumps to a requested message and then loads the starting tab.
 * Every reload goes through changeTaskLineStatue, which reads rows with loadTaskFromLocal on a
 * serial task and hands them to messageAdapter. The shared state is taskCategory, mChooseTitle
 * (the chosen filter title) and loadSize (rows shown, reused as the paging offset). While the
 * screen is resumed, MessageFetcher listens on EcLite for timeline and group-list replies and
 * reloads or retitles the screen, and broadcasts reload the list and recompute the unread dots.
 */
package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.TaskCategory;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.TaskManager.TaskRunnable;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.TopFavorCrouton;
import com.melvenix.android.ui.view.TopMentionCrouton;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.android.util.TodoMsgStatusUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.message.DelMessageRequest;
import com.dornemex.eas.eclite.message.DelMessageResponse;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.openserver.GetPubTokenRequest;
import com.dornemex.eas.eclite.message.openserver.GetPubTokenResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.eas.eclite.ui.widget.ProgressLoadingWindow;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatMsgTodoActivity extends SwipeBackActivity implements OnClickListener {

    /**
     * This field is static, so every instance of this activity shares it. jumpToMsg fills it from
     * the cache only when it is null or empty. onCreate, onDestroy and a filter selection empty it
     * so that the next jump re-reads the group.
     */
    public static  List<RecMessageItem> mAllMsgCache = null;

    /**
     * Process-wide module that supplies the device id for pub-token requests in
     * gotoNewsWebViewActivity.
     */
    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();

    /**
     * Becomes true only at the end of onCreate. Until then finish sends no result, and onPause and
     * onDestroy skip their cleanup, so an early return from onCreate leaves those steps out.
     */
    private boolean isInitValues = false;

    private ListView listview;
    LocalpubGridAdapter gridAdapter;
    private int recordUnReaderCount = 0;

    private LinearLayout task_menu_layout;
    private TextView tv_task_daiban, tv_task_yiban,tv_task_all;
    private View line_task_daiban, line_task_yiban, line_task_all;
    private LinearLayout notask_layout;
    private ImageView task_all_has_unread, task_daiban_has_unread;
    /**
     * Current tab, starting on the pending tab. Every cache query reads it, so changing it without
     * calling setChooseCategory leaves the list stale.
     */
    private TaskCategory taskCategory = TaskCategory.TASKDAIBAN;

    private String publicUserAvatar;

    private PersonDetail personDetail;
    private TimerUtils mMentionTimer = null;
    private int mMentionTaskId = -1;
    private RecMessageItem mMentionMsg = null;
    private TopMentionCrouton mMentionCrouton = null;
    private int mFavorTaskId = -1;
    private TopFavorCrouton mFavorCrouton = null;
    private Group group;
    /**
     * Id of the concurrent task started by jumpToMsg; onDestroy cancels it when it is not -1.
     */
    private int taskId = -1;
    private String groupId;
    private String userId;
    private String publicId;
    /**
     * Time of the group's latest cached message, read in onCreate and passed with each remote
     * fetch in startFetcher; it stays null when the group id is blank.
     */
    private String lastUpdateTime;
    private String msgId;
    private String mChooseTitle = null;
    private boolean canLoadMore = true;
    private XTMessageAdapter messageAdapter;
    /**
     * Number of rows currently in the adapter. It is the offset for paging ("20,20" after one
     * page) and the row count re-read when the list refreshes; 0 means load the first 20.
     */
    private int loadSize = 0;
    /**
     * Position restored after a refresh so that the scroll place survives; tab and filter changes
     * reset it to 0.
     */
    private int firstVisiableViewIndex = 0;
    private ProgressLoadingWindow loadWindow;

    private MessageFetcher messageFetcher = new MessageFetcher();
    private SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String tag;
    private String title;
    private Uri mUri;

    private View mNoNetworkToastView;

    private View mFilterView;
    private View mFilterAnimationView;
    private GridView mGridView;
    private Button mFilterOk;
    private Animation mAppearAnimation;
    private Animation mDisappearAnimation;
    private Animation mHideAnimation;
    private Animation mShowAnimation;
    /**
     * Filter panel entries: the public-account items of the current tab, possibly with the
     * synthetic @ entry in front.
     */
    List<RecMessageItem> pubDatas;
    /**
     * These filter titles are built from string resources in onCreate. loadTaskFromLocal and
     * changeTaskLineStatue compare mChooseTitle with them, so they must be set before any load.
     */
    private static String TODO_MSG_AT;
    private static String TODO_MSG_UNDO ; //待办已办应用
    /**
     * App id that marks the synthetic undo entry so that the grid draws its bundled icon.
     */
    private static final String TODO_MSG_UNDO_APPID="kingdee_local_undo_app";
    RecMessageItem undoMsgItem;
    RecMessageItem atMsgItem;
    /**
     * App id that marks the synthetic @ entry so that the grid draws the @ icon instead of loading
     * a picture.
     */
    private static final String TODO_MSG_APPID="kingdee_local_at_app";

    /**
     * When the last row is visible, re-selects it after 200 ms so the list stays pinned to the
     * bottom after its content changes; otherwise the scroll position is left alone.
     */
    private void adjuestListView() {
        if (listview != null) {
            final int end = listview.getLastVisiblePosition();
            if (end == messageAdapter.getCount() - 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listview.setSelection(end);
                    }
                }, 200);
            }
        }
    }

    public boolean ifCanRelayOrShare() {
        return personDetail == null ? true : personDetail.isCanShare();
    }
    
    /**
     * Removes a message locally first and then asks the server to delete it. Local cache and
     * status rows are dropped only for a non-blank msgId, and a failure there is logged without
     * stopping the rest. The row therefore leaves the adapter whatever the server replies, and its
     * image is dropped only after a successful reply.
     */
    void deleteMsg(final RecMessageItem recMsg) {
        if (recMsg != null) {
            try {
                if (!StringUtils.isBlank(recMsg.msgId)) {
                    MsgCacheItem.delete("", recMsg);
                    // Also drops the message's status row so that the unread counts in
                    // initUnreadNote stop including it.
                    StoreManager.getInstance().getDb().delete("TodoMsgStatusCacheItem", "msgId=?", new String[]{recMsg.msgId});
                }
            } catch (Exception e) {
                LogUtil.e("ChatActivity", "deleteMsg: " + e.getMessage());
            }

            messageAdapter.deleteItem(recMsg);
            DelMessageRequest delMessageRequest = new DelMessageRequest();
            delMessageRequest.setGroupId(groupId);
            delMessageRequest.setMsgId(recMsg.msgId);
            delMessageRequest.setPublicId(publicId);
            NetInterface.doSimpleHttpRemoter(delMessageRequest, new DelMessageResponse(), new AsynCallback<Response>() {
                @Override
                public void callback(Response r) {
                    if (r.isOk()) {
                        messageAdapter.deleteImage(recMsg);
                        TrackUtil.traceEvent(ChatMsgTodoActivity.this, "msg_del");
                    }
                }
            });
        }
    }

    /**
     * Before initialization completes, the activity closes with no result. Afterwards it returns
     * the group id, the title, a zero unread count and, when the list has a last message, that
     * message's id and send time. It then clears the stored unread count; showType is 3 for a
     * public account and 0 otherwise, and publicId is empty rather than null after onCreate.
     */
    @Override
    public void finish() {
        // Runs on both paths and undoes the setCurrentGroupId calls made in onCreate and onResume.
        EcLite.setCurrentGroupId("");
        if (!isInitValues) {
            super.finish();
        } else {
            Intent result = new Intent();
            result.putExtra("groupId", groupId);
            result.putExtra("groupName", title);
            result.putExtra("unreadCount", 0);
            RecMessageItem msg = this.messageAdapter.getLastMessage();
            if (msg != null) {
                result.putExtra("lastMessageId", msg.msgId);
                result.putExtra("lastMessageSendTime", msg.sendTime);
            }
            setResult(RESULT_OK, result);
            ActivityUtils.hideInputManager(ChatMsgTodoActivity.this);
            super.finish();

            int showType = 0;
            if (!TextUtils.isEmpty(publicId)) {
                showType = 3;
            }
            XTMessageDataHelper mtMessageDataHelper = new XTMessageDataHelper(ChatMsgTodoActivity.this,
                    showType, publicId);
            ActivityIntentTools.clearUnreadCount(this, mtMessageDataHelper, groupId);
        }
    }

    /**
     * Opens the public account's info page for the given person; a null person or a negative
     * hasOpened value makes this a no-op.
     */
    private void gotoPublicInfoActivity(PersonDetail person) {

        if (person == null || person.hasOpened < 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(ChatMsgTodoActivity.this, PublicInfoActivity.class);
        intent.putExtra("userId", person.id);
        intent.putExtra("header", person);
        intent.putExtra("isFromChat", true);
        if (group != null) {
            intent.putExtra("groupId", group.groupId);
        }
        ChatMsgTodoActivity.this.startActivity(intent);
        
        overridePendingTransition( com.dornemex.eas.eclite.ui.R.anim.in_from_right, com.dornemex.eas.eclite.ui.R.anim.out_to_left);
    }
    
    /**
     * Loads up to twenty cached messages around selectedMsgid on a concurrent task and selects
     * that message in the list. If more than twenty messages start at the selected one, they are
     * shown with it at index 0. Otherwise the last twenty are shown, and index is the selected
     * message's place among them. With no cached messages at all, success finishes the activity.
     */
    private void jumpToMsg(final String selectedMsgid) {
        if (selectedMsgid == null) {
            return;
        }
        taskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<T>() {
            List<RecMessageItem> datas;
            int index = 0;

            @Override
            public void success(T data) {
                // datas stays null only when the group has no cached messages, so the screen
                // closes instead of showing an empty jump.
                if (datas == null) {
                    ChatMsgTodoActivity.this.finish();
                } else {
                    messageAdapter.changeDataList(datas);
                    listview.setSelection(index);
                    loadSize = messageAdapter.getCount();
                }

            }

            @Override
            public void run(T data) throws AbsException {
                // Reuses the static cache if another pass already filled it. onCreate empties it
                // before calling here, so the first jump always reads the cache.
                if (mAllMsgCache == null || mAllMsgCache.isEmpty()) {
                    mAllMsgCache = Cache.queryAllMsg(groupId);
                }
                if (mAllMsgCache != null && !mAllMsgCache.isEmpty()) {

                    datas = new LinkedList<RecMessageItem>();
                    datas.addAll(mAllMsgCache);
                    if (datas == null || datas.isEmpty()) {
                        return;
                    }
                    // Keeps the newest twenty messages in their original order by walking back
                    // from the end and inserting each at the front. Example: 50 messages give
                    // positions 30..49, while 12 messages are copied whole.
                    List<RecMessageItem> twentyDatas = new LinkedList<RecMessageItem>();
                    int size = datas.size();
                    if (size > 20) {
                        if (size - 20 >= 0) {
                            for (int i = size - 1; i >= size - 20; i--) {
                                RecMessageItem cache = datas.get(i);
                                twentyDatas.add(0, cache);
                            }
                        }
                    } else {
                        twentyDatas.addAll(datas);
                    }

                    // drop everything before the selected message
                    while (!datas.isEmpty()) {
                        RecMessageItem msg = datas.get(0);
                        if (msg.msgId.equals(selectedMsgid)) {
                            break;
                        }
                        datas.remove(0);
                    }
                    // Example with 50 messages: selecting position 10 leaves 40, so those 40 are
                    // shown from index 0. Selecting position 40 leaves 10, so positions 30..49 are
                    // shown with index 10. An unknown id empties datas and ends on the last twenty
                    // at index 0.
                    if (datas.size() > 20) {
                        index = 0;
                    } else {
                        datas.clear();
                        datas.addAll(twentyDatas);
                        for (int i = 0; i < datas.size(); i++) {
                            if (selectedMsgid.equals(datas.get(i).msgId)) {
                                index = i;
                                break;
                            }

                        }
                    }
                }
            }

            @Override
            public void fail(T data, AbsException exception) {

            }
        });

    }
    
    /**
     * Sets the title, shows the filter button and wires its handlers. The left button first closes
     * an open filter panel, then tries the external-chat hand-off, and finishes only when neither
     * applies. The right button toggles the filter panel.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        
        mTitleBar.setTopTitle(R.string.undo_title);
        
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_filter);
        
        mTitleBar.setTopLeftClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mFilterView.getVisibility() == View.VISIBLE) {
                    hideFilterView();
                } else if (!checkThirdJump()) {
                    finish();
                }
            }
        });
        mTitleBar.setTopRightClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onFilterClick();
            }
        });
    }
    
    /**
     * Toggles the filter panel. Opening it reloads the entries for the current tab, rebuilds the
     * grid adapter and slides the panel down; a visible panel is hidden instead.
     */
    private void onFilterClick() {
        if (mFilterView.getVisibility() == View.GONE) {
            TrackUtil.traceEvent(this, "todo_select");
            pubDatas = TodoMsgStatusCacheItem.loadPubaccMsgs(taskCategory);
            
            // 添加@我
            if (taskCategory == TaskCategory.TASKALL) {
            	
            	// The synthetic @ entry is built once and reused; on this path it is added only
            	// for the all tab.
            	if(atMsgItem == null)
            		atMsgItem = firstAtItem();
            	
            	pubDatas.add(0,atMsgItem);
            }

            // Drops the one excluded entry before the adapter receives the list.
            filterUnusedPub(pubDatas);

            gridAdapter = new LocalpubGridAdapter(ChatMsgTodoActivity.this,
                    pubDatas);
            mGridView.setAdapter(gridAdapter);
            mFilterView.setVisibility(View.VISIBLE);
            mFilterAnimationView.setVisibility(View.VISIBLE);
            
            // we show many app
            if (pubDatas.size() > 4) {
                // With more than four entries, the panel is fixed at 230 dp, converted to pixels
                // for the screen density; otherwise its layout height is kept.
                mFilterAnimationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                      AndroidUtils.Screen.dp2pix(230)));
            }
            // Created once. It slides the panel from one full height above its place down to its
            // place in 200 ms, and when done turns the right button into a cancel label.
            if (mAppearAnimation == null) {
                mAppearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                                          Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                mAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mFilterView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTitleBar.setRightBtnStatus(View.VISIBLE);
                        mTitleBar.setRightBtnText(R.string.btn_cancel);
                    }
                });
                mAppearAnimation.setDuration(200);
            }
            mFilterAnimationView.startAnimation(mAppearAnimation);
        } else {
            hideFilterView();
        }
    }
    
    /**
     * Reverses the appear slide in 200 ms. When that slide ends, it hides the panel, restores the
     * filter icon and starts the 100 ms fade of the overlay, so the overlay stays visible briefly
     * after the panel is gone.
     */
    private void hideFilterView() {
        if (mDisappearAnimation == null) {
            mDisappearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                                         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            mDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFilterAnimationView.setVisibility(View.GONE);
                    
                    mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_filter);
                    hideFilterAnimation();
                }
            });
            mDisappearAnimation.setDuration(200);
        }
        mFilterAnimationView.startAnimation(mDisappearAnimation);
    }
    
    
    /**
     * Fades the overlay from opaque to transparent and marks it GONE at the end. GONE is the state
     * onFilterClick, onKeyDown and the title bar check to decide whether the panel is open.
     */
    private void hideFilterAnimation() {
        if (mHideAnimation == null) {
            mHideAnimation = new AlphaAnimation(1, 0);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mFilterView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFilterView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mHideAnimation.setDuration(100);
        }
        mFilterView.startAnimation(mHideAnimation);
    }

    /**
     * Order matters here. The filter titles come first because every load compares against them,
     * the receiver is registered before the intent is read, and the views are built before
     * jumpToMsg and the first tab load. Extras are the normal entry; without extras, a URI must be
     * present, and its query values supply userId, msgId and groupId.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtchat_todomsg);

        TODO_MSG_AT = "@" + getResources().getString(R.string.mention);
        TODO_MSG_UNDO = getResources().getString(R.string.work_type_todo); //待办已办应用

        initActionBar();
        isInitValues = false;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dornemex.xt.chatactivity_close");
        intentFilter.addAction("light_app_share_chat");
        intentFilter.addAction("com.dornemex.xt.net_state");
        intentFilter.addAction("com.dornemex.network.connect.success");
        intentFilter.addAction("light_app_share");
        intentFilter.addAction("dfine_todomsg_status_changed");
        intentFilter.addAction("todomsg_unread_status_note");
        // Unregistered in onDestroy only when isInitValues is true.
        registerReceiver(myBroadcastReceiver, intentFilter);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            groupId = data.getString("groupId");
            msgId = data.getString("msgId");
            EcLite.setCurrentGroupId(groupId);
            publicId = data.getString("publicId");
            userId = data.getString("userId");
            publicUserAvatar = data.getString("publicUserAvatar");
            personDetail = (PersonDetail) data.getSerializable("personDetail");
            tag = data.getString("tag");
            title = data.getString("title");
        } else {
            mUri = getIntent().getData();
            if (mUri == null) {
                // Without extras or a URI there is nothing to show, so the activity closes before
                // any view is set up.
                super.finish();
                return;
            }
            SchemeUtil.isNeedVerifyScheme(this);
            userId = SchemeUtil.getSchemeValueByKey(getIntent().getData(), "userId");
            msgId = SchemeUtil.getSchemeValueByKey(getIntent().getData(), "msgId");
            groupId = SchemeUtil.getSchemeValueByKey(getIntent().getData(), "groupId");
        }

        // A user id with no person record is looked up through getPersonByWbUserId next. A match
        // there replaces userId with the person's own id, so later lookups use that id.
        if (personDetail == null && userId != null ) {
            personDetail = PersonCacheItem.getPersonDetail(userId);
            if (personDetail == null) {
                personDetail = Cache.getPersonByWbUserId(userId);
                if (personDetail != null) {
                    userId = personDetail.id;
                }
            }
        }

        // Blank ids become empty strings, so later isBlank and isEmpty checks and request fields
        // do not see null here.
        if (StringUtils.isBlank(publicId)) {
            publicId = "";
        }
        if (StringUtils.isBlank(userId)) {
            userId = "";
        }
        group = null;
        try {
            // For a chat, the user's single-chat group is used when no group id was given; a
            // public-account group is loaded straight from its id. If loading throws while a group
            // id exists and no group was loaded, the activity closes.
            if (StringUtils.isBlank(publicId)) {
                if (StringUtils.isBlank(groupId)) {
                    groupId = Cache.getSingleGroupid(userId);
                }
                if (!StringUtils.isBlank(groupId)) {
                    group = Cache.loadGroup(groupId);
                }
            } else {
                group = PublicGroupCacheItem.loadGroup(groupId);
            }
        } catch (Exception e) {
            LogUtil.e("ChatActivity", "取Group抱错", e);
            if (groupId != null && group == null) {
                finish();
                return;
            }
        }

        // An explicit title wins. Otherwise the group name is used, or an empty string, and for
        // groups other than type 2 the person's name fills a blank title.
        if(title == null)
            title = group != null ? group.groupName : "";
        
        // Type 2 groups show the participant count plus one, so a group with 3 participants shows
        // "Name(4)". initTitleBar, which wires the filter and back buttons, runs only on the other
        // branch.
        if (group != null && group.groupType == 2) {
            mTitleBar.setTopTitle(title + "(" + (group.paticipant.size() + 1) + ")");
        } else {
            if (personDetail != null && StringUtils.isBlank(title)) {
                title = personDetail.name;
            }
            mTitleBar.setTopTitle(title);
            initTitleBar();
        }
        notask_layout = (LinearLayout) findViewById(R.id.notask_layout);
        listview = (ListView) this.findViewById(com.dornemex.eas.eclite.ui.R.id.listview);
        listview.setFocusable(true);
        listview.setFocusableInTouchMode(true);
        
        messageAdapter = new XTMessageAdapter(this, publicId, groupId, userId);

        messageAdapter.setPublicUserAvatar(publicUserAvatar);
        messageAdapter.setTimeAsc(false);
        messageAdapter.setMessageSender(null);
        listview.setAdapter(messageAdapter);
        // When scrolling stops with the last row visible, loads the next page synchronously on the
        // UI thread; for example, first 15 plus 5 visible is at least 20 rows. The limit is an
        // offset,count string, so with 20 rows shown it asks for "20,20", and loadSize grows by
        // the rows actually added.
        listview.setOnScrollListener(new OnScrollListener() {
            int visibleItemCount = 0;
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && view.getFirstVisiblePosition() + visibleItemCount >= view.getCount()) {
                        if (loadSize > 0 && canLoadMore) { //上拉翻页
                            String limit = loadSize + ",20";
                            List<RecMessageItem> msg = loadTaskFromLocal(limit);
                            int len = messageAdapter.insertToBack(msg);
                            loadSize += len;
                        }
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.visibleItemCount = visibleItemCount;
            }
        });

        // Scrolls to the top after the 300 ms delay used by scrollListviewToPosition.
        scrollListviewToPosition(0);
        initGridView(); //初始化应用选项区域
        // lastUpdateTime comes from the group table for chats and from the public group table for
        // public accounts.
        if (!StringUtils.isBlank(groupId)) {
            if (StringUtils.isBlank(publicId)) {
                //返回群组最后一条消息的时间
                lastUpdateTime = Cache.getUpdateLastUpdateTime(groupId);
            } else {
                lastUpdateTime = PublicGroupCacheItem.getUpdateLastUpdateTime(groupId);
            }
        }
        // Multi-person groups show the members icon on the right button.
        if (group != null && group.groupType == 2) {
            mTitleBar.setRightBtnStatus(View.VISIBLE);
            mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
        }
        updateUnreadMark();

        mNoNetworkToastView = findViewById(R.id.quick_network_failed);
        // The no-network banner starts from the current state, and the net_state and
        // connect.success broadcasts then keep it in step.
        mNoNetworkToastView.setVisibility(NetworkStateReceiver.isNetworkAvailable()? View.GONE : View.VISIBLE);

        // Empties the static cache left by an earlier instance so that jumpToMsg below reads fresh
        // data.
        if (mAllMsgCache != null) {
            mAllMsgCache.clear();
            mAllMsgCache = null;
        }

        sendUmengSessionInfo();

        //jump to first task msg
        jumpToMsg(msgId);

        // From here on, finish returns a result and onPause and onDestroy run their cleanup.
        isInitValues = true;
        
        //加载待办tab
        initTopMenuViews();
        initUnreadNote();
    }


    private void initUnreadNote() {
        new AsyncTask<Integer, Integer, Integer[]>() {
            @Override
            protected Integer[] doInBackground(Integer... params) {
                Integer[] unReadCount = new Integer[2];
                
                Cursor cursordaiban = StoreManager.getInstance().getDb().rawQuery("select count(*) as unreadCount from " +
                        "TodoMsgStatusCacheItem WHERE (todoStatus is not null and todoStatus <> '') and readStatus =0;", null);
                
                Cursor cursorall = StoreManager.getInstance().getDb().rawQuery("select count(*) as unreadCount from " +
                        "TodoMsgStatusCacheItem WHERE (todoStatus is  null or todoStatus = '') and readStatus =0;", null);
                
                // count(*) returns a single row, so each loop body runs once.
                while (cursordaiban.moveToNext()) {
                    unReadCount[0] = cursordaiban.getInt(cursordaiban.getColumnIndex("unreadCount"));
                }
                while (cursorall.moveToNext()) {
                    unReadCount[1] = cursorall.getInt(cursorall.getColumnIndex("unreadCount"));
                }
                cursordaiban.close();
                cursorall.close();
                return unReadCount;
            }

            @Override
            protected void onPostExecute(Integer[] unReadCount) {
                if (unReadCount[0] > 0) {
                	task_daiban_has_unread.setVisibility(View.VISIBLE);
                } else {
                	task_daiban_has_unread.setVisibility(View.GONE);
                }
                if (unReadCount[1] > 0) {
                	task_all_has_unread.setVisibility(View.VISIBLE);
                } else {
                	task_all_has_unread.setVisibility(View.GONE);
                }
                super.onPostExecute(unReadCount);
            }
        }.execute();
    }

    /**
     * Finds the tab views, makes this activity their click listener and performs the first list
     * load for the default tab.
     */
    private void initTopMenuViews() {
        task_menu_layout = (LinearLayout) findViewById(R.id.task_menu_layout);
        tv_task_daiban = (TextView) findViewById(R.id.tv_task_daiban);
        tv_task_yiban = (TextView) findViewById(R.id.tv_task_yiban);
        tv_task_all = (TextView) findViewById(R.id.tv_task_all);
        task_all_has_unread = (ImageView) findViewById(R.id.task_all_has_unread);
        task_daiban_has_unread = (ImageView) findViewById(R.id.task_daiban_has_unread);

        line_task_daiban = findViewById(R.id.line_task_daiban);
        line_task_yiban = findViewById(R.id.line_task_yiban);
        line_task_all = findViewById(R.id.line_task_all);

        tv_task_daiban.setOnClickListener(this);
        tv_task_yiban.setOnClickListener(this);
        tv_task_all.setOnClickListener(this);

        changeTaskLineStatue();
    }
    
    /**
     * Any tab tap clears the filter title before switching, so the new tab shows its unfiltered
     * list, and the tab menu hidden by the undo filter reappears through changeTaskLineStatue.
     */
    @Override
    public void onClick(View v) {
        mChooseTitle = "";
        switch (v.getId()) {
        //待办 taskCategory，todoStatus
            case R.id.tv_task_daiban:
                taskCategory = TaskCategory.TASKDAIBAN;
                setChooseCategory(TaskCategory.TASKDAIBAN);
                break;
            case R.id.tv_task_yiban:
                taskCategory = TaskCategory.TASKYIBAN;
                setChooseCategory(TaskCategory.TASKYIBAN);
                break;
            case R.id.tv_task_all:
                taskCategory = TaskCategory.TASKALL;
                setChooseCategory(TaskCategory.TASKALL);
                break;
            default:
                break;
        }
    }

    /**
     * Resets paging and scroll so that the reload fetches the first 20 rows, highlights the chosen
     * tab's underline and text color, then reloads. The parameter shadows the field: callers set
     * the field first, and the loads read the field.
     */
    private void setChooseCategory(TaskCategory taskCategory) {
        firstVisiableViewIndex = 0;
        loadSize  = 0;
        line_task_daiban.setVisibility(taskCategory == TaskCategory.TASKDAIBAN ? View.VISIBLE : View.INVISIBLE);
        line_task_yiban.setVisibility(taskCategory == TaskCategory.TASKYIBAN ? View.VISIBLE : View.INVISIBLE);
        line_task_all.setVisibility(taskCategory == TaskCategory.TASKALL ? View.VISIBLE : View.INVISIBLE);
        tv_task_daiban
            .setTextColor(getResources().getColor(taskCategory == TaskCategory.TASKDAIBAN ? R.color.guide_fc5 : R.color.secondary_fc2));
        tv_task_yiban.setTextColor(getResources().getColor(taskCategory == TaskCategory.TASKYIBAN ? R.color.guide_fc5 : R.color.secondary_fc2));
        tv_task_all.setTextColor(getResources().getColor(taskCategory == TaskCategory.TASKALL ? R.color.guide_fc5 : R.color.secondary_fc2));
        this.changeTaskLineStatue();
    }

    /**
     * The single reload path for the list. The query runs on the serial task manager, so reloads
     * run one after another, and success swaps the adapter data, restores the first visible row
     * and switches between the list and the empty view. A reload reads loadSize rows (40 after two
     * pages) so that a refresh keeps what was paged in; 0 loads 20. The tab menu is hidden only
     * for the undo filter, and that is decided immediately rather than after the load.
     */
    private synchronized void changeTaskLineStatue() {
        TaskManager.runInSerialTaskManager(null, new TaskRunnable<Object>() {
            List<RecMessageItem> datas;
            @Override
            public void success(Object data) {
                // Captured before the data swap so the scroll place is kept once the new rows
                // arrive.
                firstVisiableViewIndex = listview.getFirstVisiblePosition();
                messageAdapter.changeDataList(datas);
                loadSize = messageAdapter.getCount();
                scrollListviewToPosition(firstVisiableViewIndex);
                if (loadSize == 0) {
                    listview.setVisibility(View.GONE);
                    notask_layout.setVisibility(View.VISIBLE);
                }
                else {
                    listview.setVisibility(View.VISIBLE);
                    notask_layout.setVisibility(View.GONE);
                }
            }
            @Override
            public void run(Object data) throws AbsException {
                String s =  (loadSize > 0) ? String.valueOf(loadSize) : "20";
                datas = loadTaskFromLocal(s);
            }
            @Override
            public void fail(Object data, AbsException exception) {
            }
        });
        
        if (TODO_MSG_UNDO.equals(mChooseTitle)) {
            task_menu_layout.setVisibility(View.GONE);
        } else {
            task_menu_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the query from mChooseTitle. No filter reads the tab's messages with the limit. The
     * undo title reads messages whose status is undo, without using the tab or the limit. Any
     * other title reads that title's messages within the tab.
     */
    private List<RecMessageItem> loadTaskFromLocal(String limit) {
        Set<String> tmpSet = new HashSet<String>();
        List<RecMessageItem> datas;
        if (StringUtils.isBlank(mChooseTitle)) {
          datas = Cache.loadTodoMsgFromCache(groupId, taskCategory, limit);
        } else {
            if (TODO_MSG_UNDO.equals(mChooseTitle)) {
                tmpSet.add("undo");
                datas = TodoMsgStatusCacheItem.loadMsgByTodoStatus(groupId, tmpSet);
            } else {
                tmpSet.add(mChooseTitle);
                datas = TodoMsgStatusCacheItem.loadMsgByTitle(groupId, taskCategory, tmpSet ,limit);
            }
        }
        // Saved on every load, including the empty title set by a tab tap.
        AppPrefs.setTodoFilter(mChooseTitle);
         //添加@ 数据
        if (tmpSet.contains(TODO_MSG_AT)) {
            // tmpSet holds the @ title only when that entry is the filter, so mention messages are
            // appended only then, using the same tab and limit.
            List<RecMessageItem> atMsgs = TodoMsgStatusCacheItem.loadTodoAtMsgs(taskCategory, limit);
            if (atMsgs != null && !atMsgs.isEmpty()) {
                datas.addAll(atMsgs);
            }
        }
        return datas;
    }
    
    /**
     * Builds the filter panel in onCreate from the starting tab's entries with the @ entry in
     * front, and makes a tap on the overlay close the panel.
     */
    private void initGridView() {
        mGridView = (GridView) findViewById(com.dornemex.eas.eclite.ui.R.id.user_main_gridview);
        
        pubDatas = TodoMsgStatusCacheItem.loadPubaccMsgs(taskCategory);

        if (atMsgItem == null) {
            atMsgItem = firstAtItem();
        }
        pubDatas.add(0,atMsgItem);
        
        filterUnusedPub(pubDatas);
        
        mFilterView = findViewById(R.id.ll_filter);
        mFilterAnimationView = findViewById(R.id.ll_filter_animation);
        mFilterView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideFilterView();
            }
        });


        gridAdapter = new LocalpubGridAdapter(this, pubDatas);
        mGridView.setAdapter(gridAdapter);
    }
    
    /**
     * Back first closes an open filter panel, then lets an external chat URI open its share
     * screen; the usual back handling runs only when neither happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFilterView.getVisibility() == View.VISIBLE) {
                hideFilterView();
                return true;
            }
            if (checkThirdJump()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Applies only when the activity came from a URI with the fixed chat prefix and a non-empty
     * token. It then opens DialogShareSuccessActivity with the same URI and returns true so that
     * the caller does not finish.
     */
    private boolean checkThirdJump() {
        if (mUri != null && mUri.toString().startsWith("cloudhub://chat")) {
            String token = SchemeUtil.getSchemeValueByKey(mUri, "token");
            if (!TextUtils.isEmpty(token)) {
                Intent intent = new Intent();
                intent.setData(mUri);
                intent.setClass(this, DialogShareSuccessActivity.class);
                this.startActivity(intent);
                return true;
            }
        }
        return false;
    }
    
    /**
     * The jump task and the static cache are released even when onCreate stopped early. The
     * loading window, fetcher, receiver, timer, task ids, croutons and shared status utility are
     * released only after full initialization.
     */
    @Override
    protected void onDestroy() {
        if (taskId != -1) {
            TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
        }

        if (mAllMsgCache != null) {
            mAllMsgCache.clear();
            mAllMsgCache = null;
        }

        super.onDestroy();
        if (isInitValues) {
            if (loadWindow != null) {
                loadWindow.dismiss();
                loadWindow = null;
            }
            messageFetcher.destroyFetcher();
            unregisterReceiver(myBroadcastReceiver);
            ImageUitls.cleanUnusedBitmapCache();
            if (mMentionTimer != null) {
                mMentionTimer.cancelTimer();
            }
            TaskManager.getInstance().getConcurrentEngineManager().cancelById(mMentionTaskId, true);
            TaskManager.getInstance().getConcurrentEngineManager().cancelById(mFavorTaskId, true);
            TopMentionCrouton.hideMention(mMentionCrouton);
            TopFavorCrouton.hideMention(mFavorCrouton);
            TodoMsgStatusUtil.get().clear();
        }
    }

    /**
     * Stops handling fetch replies while the activity is in the background; onResume starts the
     * fetcher again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isInitValues) {
            EContactApplication.activityPaused();
            messageFetcher.destroyFetcher();
        }
    }

    /**
     * Marks this group current again and restarts fetching, unless the group is known and
     * disabled; type 6 groups are fetched even when disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EcLite.setCurrentGroupId(groupId);
        EContactApplication.activityResumed();
        if (group == null || group.isEnable() || group.groupType == 6) {
            messageFetcher.startFetcher();
        }
    }
    
    /**
     * Stores the fresh group from a list reply and updates the title through the main-thread
     * handler; a group that has become disabled stops the fetcher. Type 2 titles use the
     * people-count string with participants plus one.
     */
    private void reInitUI(Group g) {
        if (g == null) {
            return;
        }
        group = g;
        handler.post(new Runnable() {
            @Override
            public void run() {
                title = group.groupName;
                if (group != null && group.groupType == 2) {
                    mTitleBar.setTopTitle(getResources().getString(R.string.chat_people_count, title, group.paticipant.size() + 1));
                } else {
                    mTitleBar.setTopTitle(title);
                }
                if (group != null && !group.isEnable()) {
                    messageFetcher.destroyFetcher();
                }
            }
        });
    }

    /**
     * Created on the main thread along with the activity, so the runnables and messages posted to
     * it run there. what 19 only refreshes the rows. Any other code refreshes and scrolls to the
     * top, and code 20 also shows the network-unavailable toast.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 19) {
                messageAdapter.notifyDataSetChanged();
            } else {
                if (msg.what == 20) {
                    toastShow();
                }
                messageAdapter.notifyDataSetChanged();
                scrollListviewToPosition(0);
            }
        }
    };

    /**
     * Delays the selection by 300 ms so that it lands after the adapter has laid out any new rows.
     */
    private void scrollListviewToPosition(final int position) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listview.setSelection(position);
                listview.clearFocus();
            }
        }, 300);
    }

    private void updateUnreadMark() {

        boolean disable = true;

        if (!disable) {
            final TextView tv = (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.unread_count);
            tv.post(new Runnable() {
                public void run() {
                    tv.setVisibility(View.GONE);
                    if ("XT-10000".equals(userId) || group == null || group.groupType == 3) {
                    } else {
                        int num = GroupCacheItem.getUnreadGroupCount(group.groupId, tag);
                        if (num > 0) {
                            tv.setText("" + num);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
        }
    }

    /**
     * Connects EcLite callbacks and remote fetches for this screen. running gates every callback,
     * so replies that arrive after destroyFetcher are ignored. startFetcher and destroyFetcher
     * each pick the chat or public-account listener from publicId, so both must make the same
     * choice.
     */
    private class MessageFetcher {

        private AtomicBoolean running = new AtomicBoolean(true);

        private AtomicBoolean fetching = new AtomicBoolean(false);

        /**
         * On a successful reply while the offline banner is shown, broadcasts connect.success,
         * which this activity's receiver handles by hiding the banner. The entry matching this
         * group id then refreshes the title.
         */
        private EcLiteMessageCallback getGroupListListener = new EcLiteMessageCallback() {

            public void callback(Response r) {
                if (running.get()) {
                    GroupListResponse resp = (GroupListResponse) r;
                    fetching.set(false);
                    if (resp.isOk()) {
                        if (!ChatMsgTodoActivity.this.isFinishing() && mNoNetworkToastView != null 
                                && mNoNetworkToastView.getVisibility() != View.GONE) {
                            ChatMsgTodoActivity.this.sendBroadcast(new Intent("com.dornemex.network.connect.success"));
                        }
                        List<Group> groups = resp.getGroups();
                        for (Group g : groups) {
                            if (g.groupId.equals(groupId)) {
                                reInitUI(g);
                                break;
                            }
                        }
                        updateUnreadMark();
                    }
                }
            }

            public int getType() {
                return 2;
            }

        };

        // 获取公共帐号的群列表
        private EcLiteMessageCallback getPublicAccountGroupListListener = new EcLiteMessageCallback() {

            public void callback(Response r) {
                if (running.get()) {
                    com.dornemex.eas.eclite.message.publicaccount.GroupListResponse resp = (com.dornemex.eas.eclite.message.publicaccount.GroupListResponse) r;
                    fetching.set(false);
                    if (resp.isOk()) {
                        if (!ChatMsgTodoActivity.this.isFinishing() && mNoNetworkToastView != null
                                && mNoNetworkToastView.getVisibility() != View.GONE) {
                            ChatMsgTodoActivity.this.sendBroadcast(new Intent("com.dornemex.network.connect.success"));
                        }
                        List<Group> groups = resp.getGroups();
                        for (Group g : groups) {
                            if (g.groupId.equals(groupId)) {
                                reInitUI(g);
                                break;
                            }
                        }
                    }
                }
            }

            public int getType() {
                return 7;
            }

        };

        private EcLiteMessageCallback getMessageListListener = new EcLiteMessageCallback() {

            public void callback(Response r) {
                if (running.get()) {
                    RecordTimelineResponse resp = (RecordTimelineResponse) r;
                    doRecordTimelineResponse(resp);
                }
            }

            public int getType() {
                if (StringUtils.isBlank(publicId)) {
                    return 3;
                } else {
                    return 8;
                }
            }
        };

        public void destroyFetcher() {
            // Clearing running first turns any reply already in flight into a no-op, even before
            // the listeners are removed.
            running.set(false);
            EcLite.removeListener(getMessageListListener);
            if (StringUtils.isBlank(publicId)) {
                EcLite.removeListener(getGroupListListener);
            } else {
                EcLite.removeListener(getPublicAccountGroupListListener);
            }
        }

        /**
         * A successful reply with no group id, or with this group's id, reloads the current tab;
         * failures and other groups are ignored.
         */
        private void doRecordTimelineResponse(RecordTimelineResponse resp) {
            fetching.set(false);
            if (resp.isOk() && (resp.getGroupId() == null || resp.getGroupId().equals(groupId))) {
                changeTaskLineStatue();
            }
        }

        /**
         * Clears pending message requests, registers the timeline listener and the list listener
         * that fits publicId, then runs the remote fetch on a concurrent task with lastUpdateTime.
         * running is set first so that replies to this fetch are accepted.
         */
        public void startFetcher() {
            running.set(true);
            EcLite.removeAllGetMsgMessage();
            EcLite.addListener(getMessageListListener);

            if (StringUtils.isBlank(publicId)) {
                EcLite.addListener(getGroupListListener);
                TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
                    @Override
                    public void success(Object data) {
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        GetMsgManager.getInstance().remoteGetMessageList(groupId, userId, lastUpdateTime, group);
                    }

                    @Override
                    public void fail(Object data, AbsException exception) {
                    }
                });
            } else {
                EcLite.addListener(getPublicAccountGroupListListener);
                TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
                    @Override
                    public void success(Object data) {
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        GetMsgManager.getInstance().remoteGetPublicAccountMessageList(groupId, publicId, lastUpdateTime);
                    }

                    @Override
                    public void fail(Object data, AbsException exception) {
                    }
                });
            }
        }

    }

    private void toastShow() {
        T.showShort(this, getResources().getString(R.string.network_unavailable));
    }

    /**
     * Records a session_open event labelled by group type: 2, 1 or a public account. Other groups,
     * and a null group, record nothing.
     */
    private void sendUmengSessionInfo() {
        if (group == null) {
            return;
        }
        if (group.groupType == 2) {
            TrackUtil.traceEvent(this, "session_open", "多人消息");
        } else if (group.groupType == 1) {
            TrackUtil.traceEvent(this, "session_open", "单人消息");
        } else if (group.isPublicAccount()) {
            TrackUtil.traceEvent(this, "session_open", "公共号消息");
        }
    }

    /**
     * Handles close, share, network and status broadcasts. A close request ends this screen only
     * when its group id matches, and both share actions finish it unless it is already finishing.
     * A status change reloads the list and the dots, while an unread note only recomputes the
     * dots.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dornemex.xt.chatactivity_close")) {
                String groupId_ = intent.getExtras().getString("groupId");
                if (group != null && group.groupId.equals(groupId_)) {
                    finish();
                }
            } else if (intent.getAction().equals("light_app_share_chat")) {
                if (!isFinishing()) {
                    finish();
                }
            } else if (intent.getAction().equals("com.dornemex.xt.net_state")) {
                if (mNoNetworkToastView != null) {
                    if (NetworkStateReceiver.isNetworkAvailable()) {
                        mNoNetworkToastView.setVisibility(View.GONE);
                    } else {
                        mNoNetworkToastView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
                KLog.i("ChatActivity", "[ACTION_NETWORK_CONNECTED]网络连接成功");
                if (mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.GONE) {
                    mNoNetworkToastView.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("light_app_share")) {
                if (!isFinishing()) {
                    finish();
                }
            } else if (intent.getAction().equals("dfine_todomsg_status_changed")) {
                changeTaskLineStatue();
                initUnreadNote();
            } else if (intent.getAction().equals("todomsg_unread_status_note")) {
                initUnreadNote();
            }
        }
    };
    
    /**
     * Shows the favorite prompt only for type 1 groups, reusing one crouton and hiding it before
     * each show; a null group or message hides it. Tapping the prompt favorites the person through
     * GetMsgManager.
     */
    private void initTopFavorCrouton(Group group, RecMessageItem msg) {
        if (group == null || msg == null) {
            TopFavorCrouton.hideMention(mFavorCrouton);
            return;
        }
        if (group.groupType == 1) {
            if (mFavorCrouton == null) {
                mFavorCrouton = new TopFavorCrouton(ChatMsgTodoActivity.this);
            }
            mFavorCrouton.hideMention();
            mFavorCrouton.showMention(group, msg, personDetail, new TopFavorCrouton.TopFavorListener() {
                @Override
                public void onFavorClick(Group group, RecMessageItem msg, PersonDetail person) {
                    GetMsgManager.getInstance().remoteFavorite(ChatMsgTodoActivity.this, person);
                }
            });
        }
    }

    /**
     * Falls back to the group's first participant when no person is known, and skips the prompt
     * when the person is still missing or already favorited. The crouton is posted to the list
     * view so that it is built on the UI thread.
     */
    private void checkFavorTips(final Group group, final RecMessageItem favorMsg) {
        if (group == null || group.groupType != 1 || favorMsg == null) {
            return;
        }
        if (personDetail == null && group.paticipant != null && !group.paticipant.isEmpty()) {
            personDetail = group.paticipant.get(0);
        }
        if(personDetail == null || personDetail.isFavorited()){
            return;
        }
        listview.post(new Runnable() {
            @Override
            public void run() {
                initTopFavorCrouton(group, favorMsg);
            }
        });
    }

    /**
     * With an app id, the menu opens through the light-app ticket jump. Otherwise a pub token is
     * requested for the menu, using "pubmessagelink" when the menu has no id, and for the public
     * account, which is the group's first participant or else userId. A failed request opens the
     * plain URL if there is one and otherwise shows the error; a success appends the token fields
     * to the URL.
     */
    public void gotoNewsWebViewActivity(final XtMenu xtmenu, final String backName, final RecMessageItem recMsg, final Group group) {

        if (!StringUtils.isStickBlank(xtmenu.getAppid())) {
            LightAppJump.getTicketAndJumpFromPublic(this, xtmenu, backName, recMsg, group);
        } else {
            final GetPubTokenRequest req = new GetPubTokenRequest();
            req.setDeviceid(shellContext.getDeviceID());
            req.setMenuid(StringUtils.isStickBlank(xtmenu.getId()) ? "pubmessagelink" : xtmenu.getId());
            req.setOpentoken(HttpRemoter.openToken);
            req.setOpenid(Me.get().oId);
            if (group == null || group.paticipant == null || group.paticipant.size() <= 0) {
                req.setPubaccid(userId);
            } else {
                req.setPubaccid(group.paticipant.get(0).id);
            }
            NetInterface.doSimpleHttpRemoter(req, new GetPubTokenResponse(), new AsynCallback<Response>() {
                @Override
                public void callback(Response r) {
                    if (!r.isOk()) {
                        if (!StringUtils.isBlank(xtmenu.getUrl())) {
                            LightAppJump.gotoNewsWebViewActivity(ChatMsgTodoActivity.this, xtmenu.getUrl(), backName, xtmenu.getName(), recMsg, group);
                        } else {
                            ShellDialogUtils.alert(ChatMsgTodoActivity.this, r.getError());
                        }
                    } else {
                        GetPubTokenResponse resp = (GetPubTokenResponse) r;
                        String url = xtmenu.getUrl();
                        // A successful reply with no URL does nothing.
                        if (StringUtils.isBlank(url)) {
                            return;
                        }
                        // The separator depends on the URL: one ending in ? adds none, one
                        // containing ? elsewhere adds &, and one with no ? adds ?. For example,
                        // "a/b" becomes "a/b?opentoken=...&nonce=...", followed by timestamp,
                        // openid, eid and pubaccid.
                        if (url.contains("?")) {
                            if (url.endsWith("?")) {
                                url += "opentoken=" + resp.getOpentoken() + "&nonce="
                                        + resp.getNonce() + "&timestamp="
                                        + resp.getTimestamp() + "&openid="
                                        + Me.get().oId + "&eid="
                                        + Me.get().open_eid + "&pubaccid="
                                        + req.getPubaccid();
                            } else {
                                url += "&opentoken=" + resp.getOpentoken()
                                        + "&nonce=" + resp.getNonce()
                                        + "&timestamp=" + resp.getTimestamp()
                                        + "&openid=" + Me.get().oId + "&eid="
                                        + Me.get().open_eid + "&pubaccid="
                                        + req.getPubaccid();
                            }
                        } else {
                            url += "?opentoken=" + resp.getOpentoken()
                                    + "&nonce=" + resp.getNonce()
                                    + "&timestamp=" + resp.getTimestamp()
                                    + "&openid=" + Me.get().oId + "&eid="
                                    + Me.get().open_eid + "&pubaccid="
                                    + req.getPubaccid();
                        }
                        // Opens the token-bearing URL and passes backName, the menu name, the
                        // message and the group on to the web view.
                        LightAppJump.gotoNewsWebViewActivity(ChatMsgTodoActivity.this, url, backName, xtmenu.getName(), recMsg, group);
                    }

                }
            });
        }
    }
    
    /**
     * Builds the synthetic @ entry for the filter panel. Its app id selects the bundled @ icon,
     * and choosing its title makes loadTaskFromLocal append mention messages.
     */
    private RecMessageItem firstAtItem() {
        RecMessageItem item = new RecMessageItem();
        item.param = new ArrayList<MessageAttach>(1);
        MessageAttach attach = new MessageAttach();
        attach.appid = TODO_MSG_APPID;
        attach.title = TODO_MSG_AT;
        item.param.add(attach);
        return item;
    }
    
    private RecMessageItem undoMsgItemFilter() {
        RecMessageItem item = new RecMessageItem();
        item.param = new ArrayList<MessageAttach>(1);
        MessageAttach attach = new MessageAttach();
        attach.title = TODO_MSG_UNDO;
        attach.appid = TODO_MSG_UNDO_APPID;
        item.param.add(attach);
        return item;
    }
    
    /**
     * Removes at most one entry: the first whose first attachment has the excluded title, leaving
     * later matches in place. The list is changed in place, and callers then pass that same list
     * to the adapter.
     */
    private void filterUnusedPub(List<RecMessageItem> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            RecMessageItem item = datas.get(i);
            if (item.param != null && !item.param.isEmpty() && "微信红包".equals(item.param.get(0).title)) {
                datas.remove(i);
                break;
            }
        }
    }
    
    /**
     * Grid of filter entries. It keeps the list passed to its constructor and reads mChooseTitle
     * and taskCategory from the activity.
     */
    class LocalpubGridAdapter extends BaseAdapter  {

        private List<RecMessageItem> mPortalModels = new ArrayList<RecMessageItem>();

        private Context mContext;

        public LocalpubGridAdapter(Context context, List<RecMessageItem> mPortalModels) {
            this.mContext = context;
            this.mPortalModels = mPortalModels;
        }

        @Override
        public int getCount() {
            return mPortalModels != null ? mPortalModels.size() : 0;
        }

        @Override
        public RecMessageItem getItem(int position) {
            return mPortalModels != null ? mPortalModels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each entry must have at least one attachment; the first one supplies the title, app
            // id and picture.
            final RecMessageItem item = mPortalModels.get(position);
            final MessageAttach attach = item.param.get(0);// first attach

            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.todo_pub_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.app_log_iv = (ImageView) convertView.findViewById(com.dornemex.eas.eclite.ui.R.id.ic_app_ico);
                viewHolder.app_name_tv = (TextView) convertView.findViewById(com.dornemex.eas.eclite.ui.R.id.ic_app_name);
                viewHolder.app_layout = (FrameLayout) convertView.findViewById(com.dornemex.eas.eclite.ui.R.id.iv_app_layout);
                viewHolder.app_icon_layout = (LinearLayout) convertView.findViewById(R.id.app_icon_layout);
                viewHolder.checkIv = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The check mark follows the current filter title, so it is refreshed whenever the
            // grid is rebuilt.
            if (mChooseTitle != null && mChooseTitle.equals(attach.title)) {
                viewHolder.checkIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkIv.setVisibility(View.INVISIBLE);
            }
            viewHolder.app_layout.setTag(item);

            if (item != null) {
                viewHolder.app_name_tv.setVisibility(View.VISIBLE);
                viewHolder.app_layout.setOnLongClickListener(null);
                
                // The two synthetic entries use bundled icons; real accounts load picUrl with a
                // default placeholder.
                if (TODO_MSG_APPID.equals(attach.appid)) {
                    viewHolder.app_log_iv.setImageResource(R.drawable.app_btn_at_nor);
                } else if (TODO_MSG_UNDO_APPID.equals(attach.appid)) {
                	viewHolder.app_log_iv.setImageResource(R.drawable.app_local_undo);
                } else {
                    ImageLoaderUtils.displayImage(attach.picUrl, viewHolder.app_log_iv, R.drawable.app_img_app_normal);
                }
                viewHolder.app_name_tv.setText(attach.title);
                
                // Tapping the selected entry only closes the panel and leaves mChooseTitle as it
                // is. Any other entry becomes the filter, empties the static message cache and
                // reloads the current tab from its first page before closing. An entry without a
                // title sets the filter to null and only closes the panel.
                viewHolder.app_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mChooseTitle != null && mChooseTitle.equals(attach.title)) { //取消过滤
                            hideFilterView();
                        } else { //进行过滤
                            mChooseTitle = attach.title;
                            if (mChooseTitle == null) {
                                hideFilterView();
                            } else {
                                if (mAllMsgCache != null) {
                                    mAllMsgCache.clear();
                                }
                                setChooseCategory(taskCategory);
                                hideFilterView();
                            }
                            
                        }
                    }
                });

            }
            return convertView;
        }

        /**
         * Holds the inflated child views so that recycled grid cells skip findViewById.
         */
        class ViewHolder {
            ImageView app_log_iv;
            TextView app_name_tv;
            ImageView checkIv;
            FrameLayout app_layout;
            LinearLayout app_icon_layout;

        }
    }
}
