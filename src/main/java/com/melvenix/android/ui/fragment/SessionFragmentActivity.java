/*
 * Runs one direct-message conversation screen: it loads a thread's messages from the local
 * DirectMessageHelper store and from the server in pages of PAGE_SIZE, files them into time groups
 * in the TreeMap owned by SessionListBuilder, and sends text, photo, voice and location messages.
 * Every send first stores a local copy with saveDefaultSessionData, then uploads any file, then
 * posts the message; on success the local copy is swapped for the server one, and on failure the
 * session gets state 3 and stays available for resend. After each change the thread's summary row
 * in DirectMessageLionHelper is updated, and the ids of touched threads go back to the launching
 * screen through setResult and a broadcast. A thread id containing commas is a temporary thread
 * built from user ids, and the first successful send replaces it with a server thread id.
 * mRequestHashMap tracks pending sends and the detail-screen pause marker, and loadNewMsg does
 * nothing while it holds any entry.
 */
package com.melvenix.android.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dailog.KdRecorderDialog;
import com.melvenix.android.dao.DirectMessageHelper;
import com.melvenix.android.dao.DirectMessageLionHelper;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.domain.DirectMessage;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.GJHttpEngineManager;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDDowmLoadPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.BusinessPacket;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.dm.MessageBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.SelectLocationActivity;
import com.melvenix.android.ui.activity.StatusMapActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.TimelineMoreAttachmentsActivity;
import com.melvenix.android.ui.adapter.SessionAdapter;
import com.melvenix.android.ui.view.ExpressionView;
import com.melvenix.android.ui.view.MultExpressionView;
import com.melvenix.android.ui.view.SessionListBuilder;
import com.melvenix.android.ui.view.SessionMsgBodyViewBuilder;
import com.melvenix.android.util.AMRUtil;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.utliclass.AudioPlayer;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, session-adapter, list-builder and sensor listener: SessionListBuilder
 * calls back into initMsgListData, loadOldMsg and loadNewMsg here, the adapter reports taps on
 * message rows to the on...ClickListener methods, and the proximity sensor reports to
 * onSensorChanged.
 */
public class SessionFragmentActivity extends SwipeBackActivity implements
        View.OnClickListener, SessionAdapter.OnSessionEventListener,
        SessionListBuilder.SessionListBuilderEvent,
        SensorEventListener {
    /**
     * Page size for both the local store queries and the server requests. In loadNewMsg a server
     * reply with exactly this many unseen messages triggers a full rebuild of the stored and
     * displayed thread instead of a merge, so changing this value changes when that rebuild
     * happens.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Extra under which sendMessageResultBroadcast puts the sent or failed DirectMessage.
     */
    public static final String SESSION_THREAD_MESSAGE_KEY = "hdmsg";// 传递过来的dm的key
    /**
     * Used both to read the thread id from the launching intent and, in addResultID, to return the
     * whole list of changed thread ids to the caller, so the same key carries a String on the way
     * in and an ArrayList on the way out.
     */
    public static final String SESSION_THREAD_ID_KEY = "tid";
    public static final String SESSION_THREAD_NAME_KEY = "tne";
    /**
     * Extra holding the DirectMessageLion that the detail screen returns to onActivityResult.
     */
    public static final String SESSION_THREAD_OBJ_KEY = "obj";
    /**
     * Extra holding the temporary comma-joined thread id that no longer exists, either because it
     * was replaced by a server thread or deleted as empty in onFinish.
     */
    public static final String SESSION_THREAD_REMOVE_KEY = "hdre";
    public static final String SESSION_THREAD_IS_TOP = "is_top"; // dm和lion缓存置顶
    /**
     * Extra holding the list of head image urls returned by the detail screen.
     */
    public static final String SESSION_THREAD_HEADURLS_KEY = "hds";
    /**
     * Extra telling the caller whether a server fetch of new messages was processed, taken from
     * mRefreshNew.
     */
    public static final String SESSION_THREAD_REFRESH_KEY = "hdr";// 通知session已刷新ui
    /**
     * Request code for the detail screen; while that screen is open mPauseKey sits in
     * mRequestHashMap, and onActivityResult removes it for this code whatever the result code.
     */
    public static final int ACTIVITY_REQUEST_CODE_SESSIONDETAIL = 100;
    /**
     * Result flag from the detail screen meaning the user left the thread; this screen then passes
     * the same flag back to its own caller and finishes.
     */
    public static final String SESSION_THREAD_IS_QUIT = "is_quit";

    /**
     * Key put into mRequestHashMap when the detail screen opens, so that loadNewMsg returns early
     * and any refresh reply arriving meanwhile is dropped; it is removed in onActivityResult for
     * ACTIVITY_REQUEST_CODE_SESSIONDETAIL.
     */
    private final Integer mPauseKey = new Integer(-1);
    /**
     * Pending text-post requests keyed by the id returned from putHttpEngine, plus the mPauseKey
     * marker. Any entry makes loadNewMsg return without a server request, and a refresh reply that
     * arrives while an entry exists is discarded, so new data is never merged while a post is
     * still waiting for its answer.
     */
    private HashMap<Integer, Object> mRequestHashMap;

    /**
     * mSessionUsersID is set only for a temporary thread and holds the comma-joined user ids that
     * createMultiDirectMessage needs on the first send. mSessionThreadID changes when a temporary
     * thread becomes a server thread or the detail screen returns a different thread, so code must
     * read it at use time rather than cache it.
     */
    private String mSessionUsersID, mSessionThreadID, mSessionThreadName;

    private EditText etMsgContent;
    private Button btSendButton, btVoiceButton;
    private ImageButton ibtMethodButton;
    /**
     * Target file for the camera capture. It is saved in onSaveInstanceState and restored in
     * onCreate because Android may recreate the activity while the camera app is in front; after
     * compression in the request-code-1 task it points to the compressed copy instead.
     */
    private File mTakePhotoFile;
    private FrameLayout mAddtionFrameLayout;
    /**
     * When checked, the text message sent from the send button also asks the server to send an
     * email; onClick clears it after each send, and sendSession reads its current state on resend.
     */
    private CheckBox cbSendEmailBox;

    private DirectMessageLionHelper mDirectMessageLionHelper;
    private DirectMessageHelper mDirectMessageHelper;

    /**
     * Owns the list view, adapter and mSessionMessagesTreeMap. Keys set by addDirectMessageData
     * are the created_at of the message that opened each time group, values are that group's
     * sessions, and the map is read and edited here while synchronized on the map object itself.
     */
    private SessionListBuilder mSessionListBuilder;

    /**
     * Recorder dialog created in initData and configured in initListener with the voice store
     * directory, the voice button and a completion listener that sends the recording.
     */
    private KdRecorderDialog mKdRecorderDialog;
    /**
     * Single player shared by all voice messages; its listener in initListener resets row icons
     * and plays the next unread voice message when one finishes.
     */
    private AudioPlayer mAudioPlayer;
    /**
     * The serial engine carries the list fetches and text posts; the concurrent engine below
     * carries file uploads and voice downloads, so those do not wait behind message posts.
     */
    private GJHttpEngineManager mGjHttpSerialEngineManager;
    private GJHttpEngineManager mGjHttpConcurrentEngineManager;

    private MultExpressionView mExpressionView;

    ProgressDialog mProgressDialog;

    /**
     * Set true after a server fetch of new messages has been processed, and passed to the caller
     * by addResultID; onFinish sets it false when it deletes an empty temporary thread.
     */
    private boolean mRefreshNew = false;
    /**
     * Sensor and audio fields are filled in initData; onSensorChanged uses them to switch playback
     * between speaker and earpiece while a voice message plays.
     */
    private SensorManager mSensorManager = null;
    private Sensor mSensor = null;
    private AudioManager mAudioManager = null;

    /**
     * Ordered list of thread ids changed while this screen was open, kept without duplicates;
     * addResultID moves a repeated id to the end and returns the whole list through setResult.
     */
    private ArrayList<String> mChangeThreadID; // 需要更新的threadID
    /**
     * Temporary thread id that no longer exists, set either when the first send creates a server
     * thread or when onFinish deletes an empty temporary thread; it is passed on in results and
     * send broadcasts.
     */
    private String mRemoveTempID;

    /**
     * Whether the last list item was visible when the input box was pressed; when the keyboard
     * then opens, onInputManagerChange scrolls back to the bottom only if the user was already
     * there.
     */
    private boolean mTouchBeforeVisiable;

    /**
     * Fetches both shared engine managers from HttpManager when the activity object is built; the
     * remaining lines reset fields to their declared defaults, and everything that needs a Context
     * is created later in initData.
     */
    public SessionFragmentActivity() {
        super();

        mGjHttpSerialEngineManager = HttpManager.getInstance()
                .getSerialEngineManager();
        mGjHttpConcurrentEngineManager = HttpManager.getInstance()
                .getConcurrentEngineManager();

        mRefreshNew = false;
        mSensorManager = null;
        mSensor = null;
        mAudioManager = null;

        mChangeThreadID = new ArrayList<String>();
        mRemoveTempID = null;

        mTouchBeforeVisiable = false;
    }

    /**
     * Builds the local path of a voice attachment: once the server has given a file id the file is
     * named by that id plus .amr, for example id f9 gives the voice directory plus f9.amr; before
     * that the recording's own file name is used. This matches the rename done after a successful
     * voice upload, so playing, downloading and uploading resolve to the same file.
     */
    public static String getVoiceLocalPath(Attachment attachment) {
        return Utils.isEmptyString(attachment.getFileId()) ? createVoiceLocalPath(attachment
                .getFileName()) : createVoiceLocalPath(attachment.getFileId()
                + ".amr");
    }

    /**
     * Concatenates the voice directory and the file name with no separator in between, so
     * FileUtils.SDCARD_VOICE_STORE_DIR has to end with a path separator for the result to be a
     * file inside it.
     */
    public static String createVoiceLocalPath(String fileName) {
        return String.format("%s%s", FileUtils.SDCARD_VOICE_STORE_DIR,
                fileName);
    }

    /**
     * Builds a temporary thread id by joining user ids with commas, for example users 7 and 9 give
     * "7,9"; the trailing comma is deleted afterwards. The list must not be empty, because
     * deleting the range -1 to 0 from an empty buffer throws StringIndexOutOfBoundsException.
     */
    public static String createDefaultSessionThread(List<User> usersList) {
        StringBuffer usersID = new StringBuffer();
        for (User user : usersList) {
            usersID.append(user.id).append(",");
        }

        usersID.delete(usersID.length() - 1, usersID.length());
        return usersID.toString();
    }

    /**
     * A comma anywhere in the id marks a temporary thread from createDefaultSessionThread, which
     * means a list of a single user produces an id without a comma that is treated as a server
     * thread. A null id throws NullPointerException, so mSessionThreadID has to be set from the
     * intent before any caller runs.
     */
    public static boolean isDefaultSessionThreadID(String id) {
        return id.contains(",");
    }

    /**
     * initData must run first because it creates mAudioPlayer, mKdRecorderDialog, the storage
     * helpers and the sensors; initLayout then creates the views, mSessionListBuilder and
     * mExpressionView; initListener wires all of those, so reordering these three calls leads to
     * NullPointerExceptions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_fagact);
        if (savedInstanceState != null && savedInstanceState.getString("mTakePhotoFile") != null) {
            mTakePhotoFile = new File(savedInstanceState.getString("mTakePhotoFile"));
        }

        initData();
        initLayout();
        initListener();

        // Starts the first list load through the builder; until this point the message map is
        // empty.
        mSessionListBuilder.initMsgListData();

        ToastUtils.cancelMessage();

        // 禁止手势滑动
        setSwipeBackEnable(false);
    }

    /**
     * Playback is paused rather than stopped so onResume can continue it, and the proximity
     * listener is unregistered so the sensor is not read while the screen is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }

        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes only playback that onPause paused, then registers the proximity listener at
        // normal rate for the time the screen is visible.
        if (mAudioPlayer.isPause()) {
            mAudioPlayer.resume();
        }

        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Releases the list builder, the expression view and the audio player before the superclass
     * tears down the activity; these objects are not used after this point.
     */
    @Override
    protected void onDestroy() {
        mSessionListBuilder.recycle();

        mExpressionView.recycle();
        mAudioPlayer.release();

        super.onDestroy();
    }

    /**
     * Used by the back key and the title-bar back button. If the thread is still temporary and
     * nothing was stored for it, its summary row is deleted, its id goes into mRemoveTempID and
     * addResultID(null) rebuilds the result intent without adding an id, so the caller learns to
     * drop the empty thread; then the activity finishes.
     */
    private void onFinish() {

        if (isDefaultSessionThreadID(mSessionThreadID)) {
            List<DirectMessage> dm = mDirectMessageHelper
                    .queryAll(mSessionThreadID);
            if (dm.size() == 0) {
                mDirectMessageLionHelper.delete(new String[] { mSessionThreadID });
                mDirectMessageLionHelper.notifyChange();

                mRemoveTempID = mSessionThreadID;
                mRefreshNew = false;
                addResultID(null);
            }

        }

        finish();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_invite);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFinish();
            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts mPauseKey before opening the detail screen so that loadNewMsg stops
                // fetching until onActivityResult removes the marker again.
                mRequestHashMap.put(mPauseKey, new Object());

                Intent intent = new Intent(SessionFragmentActivity.this,
                        SessionDetailFragment.class);
                intent.putExtra(SESSION_THREAD_ID_KEY, mSessionThreadID);
                intent.putExtra(SESSION_THREAD_NAME_KEY, mSessionThreadName);

                startActivityForResult(intent,
                        ACTIVITY_REQUEST_CODE_SESSIONDETAIL);

            }
        });
    }

    /**
     * Reads the thread id, name and pinned flag from the launching intent; the pinned flag is
     * stored in a static field of SessionDetailFragment, where that screen can read it. Without
     * extras mSessionThreadID stays null, which later isDefaultSessionThreadID calls cannot
     * handle.
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            mSessionThreadID = bundle.getString(SESSION_THREAD_ID_KEY);
            mSessionThreadName = bundle.getString(SESSION_THREAD_NAME_KEY);
            SessionDetailFragment.isTop = bundle.getBoolean(SESSION_THREAD_IS_TOP);

            mTitleBar.setTopTitle(mSessionThreadName);

            // 当mSessionThreadID 为一列 id的时候 为临时线程
            if (isDefaultSessionThreadID(mSessionThreadID)) {
                // For a temporary thread the comma-joined id doubles as the recipient list that
                // sendSessionTextMessage passes to createMultiDirectMessage on the first send.
                mSessionUsersID = mSessionThreadID;

                // 临时建立的dm 隐藏人按钮
                mTitleBar.setRightBtnStatus(View.INVISIBLE);
            }

        }// end of bundle != null

        // These objects are created here, before initLayout and initListener, because both of
        // those methods use them.
        mRequestHashMap = new HashMap<Integer, Object>();
        mAudioPlayer = new AudioPlayer();

        mDirectMessageHelper = new DirectMessageHelper();
        mDirectMessageLionHelper = new DirectMessageLionHelper(
                getApplicationContext());

        mKdRecorderDialog = new KdRecorderDialog(this);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Starts in normal audio mode; onSensorChanged later switches between this mode and
        // MODE_IN_CALL depending on the proximity reading.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);

        // Proximity sensor whose maximum range onSensorChanged compares against to tell a far
        // reading from a near one.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the camera target path survives recreation; onCreate reads it back so the
        // request-code-1 result can still find the captured image.
        super.onSaveInstanceState(outState);
        if (mTakePhotoFile != null) {
            outState.putString("mTakePhotoFile", mTakePhotoFile.getAbsolutePath());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every back key: the first press closes the expression panel, and only a press
        // with the panel closed goes through onFinish, so temporary-thread cleanup runs; other
        // keys go to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mExpressionView.isShow()) {
                mExpressionView.hide();
            } else {
                onFinish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Same panel-first rule for back events that arrive through onBackPressed; here the screen
        // closes through the superclass, without the onFinish cleanup.
        if (mExpressionView.isShow()) {
            mExpressionView.hide();
        } else {
            super.onBackPressed();
        }
    }

    // ---------数据处理部分代码 begin--------------

    private DirectMessage getDefaultDirectMessage(CommonSession session) {
        // comm session 转 Direct Message
        DirectMessage defaultDirectMsg = DirectMessage.fromCommonSession(session);
        // Converts a local session into a DirectMessage and sets the recipient name to the current
        // thread name, so the stored, summarised or broadcast message carries this thread's title.
        defaultDirectMsg.recipient_screen_name = mSessionThreadName;

        return defaultDirectMsg;
    }

    // 保存默认Session thread数据
    private void saveDefaultSessionData(
            DirectMessageLionHelper directMessageLionHelper,
            DirectMessageHelper directMessageHelper, CommonSession session) {
        // Stores a just-created local session before sending it: inserts it as a DirectMessage,
        // appends it to the list through addSessionData with true, then makes it the thread's
        // latest message with process type 3. Every send path calls this before its send method,
        // so a message whose send fails is already on disk and can be resent from the failure
        // dialog.
        DirectMessage defaultDirectMsg = getDefaultDirectMessage(session);
        ArrayList<CommonSession> defaultSessions = new ArrayList<CommonSession>(
                1);
        defaultSessions.add(session);

        // 插入DirectMessage数据
        directMessageHelper.bulkInsert(defaultDirectMsg);

        // 重新设定显示listView数据
        mSessionListBuilder.addSessionData(defaultSessions, true);

        // isCheck false makes the summary row update unconditional, because this new session is by
        // definition the latest message.
        updateSessionLionData(directMessageLionHelper, defaultDirectMsg,
                3, false);
    }

    // 重新设置SessionLion数据
    private void resetSessionLionData(
            DirectMessageLionHelper directMessageLionHelper,
            DirectMessageLion freshDirectMessageLion) {
        // Switches this screen to another thread: takes its id, empties the cached message map so
        // the following loadNewMsg(true) refills it, stores the new summary row and records the id
        // for the caller.
        mSessionThreadID = freshDirectMessageLion.id;
        mSessionListBuilder.mSessionMessagesTreeMap.clear();

        ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>();
        list.add(freshDirectMessageLion);
        directMessageLionHelper.bulkInsert(list);
        addResultID(mSessionThreadID);
    }

    /**
     * A message without a server id is updated through its temporary local id, otherwise through
     * its server id; the failure handlers use this to store state 3.
     */
    private void updateMessageData(DirectMessageHelper directMessageHelper,
            DirectMessage dm) {
        // 如果dm 没有ID 表明是临时数据
        if (Utils.isEmptyString(dm.id)) {
            directMessageHelper.updateTemp(dm);
        } else {
            directMessageHelper.update(dm);
        }
    }

    // 直接更新Session Lion数据并进行存储
    private void updateSessionLionData(
            DirectMessageLionHelper directMessageLionHelper,
            DirectMessageLion directMessageLion) {
        // Writes the summary row and records its id in the changed-id list returned to the caller.
        directMessageLionHelper.update(directMessageLion);
        addResultID(directMessageLion.id);
    }

    /**
     * Changes only the subject of the current thread's summary row; queryService must find a row
     * here, since a null result would make the assignment below throw.
     */
    private void updateSessionLionData(
            DirectMessageLionHelper directMessageLionHelper, String title) {
        DirectMessageLion directMessageLion = directMessageLionHelper
                .queryService(mSessionThreadID);
        directMessageLion.subject = title;
        updateSessionLionData(directMessageLionHelper, directMessageLion);
    }

    // 更新Session Lion数据并进行存储
    private boolean updateSessionLionData(
            DirectMessageLionHelper directMessageLionHelper,
            DirectMessage directMessage, int type, boolean isCheck) {

        // With isCheck true the summary row is replaced only when its latest message is the same
        // message as directMessage, compared by temp_local_id when the stored one has no server id
        // and by id otherwise; a row with no message is replaced. For example stored temp id t1
        // and failed message t1 gives an update, but stored t2 leaves the row alone. Returns
        // whether the row was written.
        boolean result = false;
        DirectMessageLion directMessageLion = directMessageLionHelper
                .queryService(mSessionThreadID);
        if (isCheck) {
            if (directMessageLion.dm != null) {
                if (Utils
                        .isEmptyString(directMessageLion.dm.id)) {
                    isCheck = !directMessageLion.dm.temp_local_id
                            .equals(directMessage.temp_local_id);
                } else {
                    isCheck = !directMessageLion.dm.id
                            .equals(directMessage.id);
                }

            } else {
                isCheck = false;
            }
        }

        if (!isCheck) {

            directMessageLion.dm = directMessage;
            // The type is stored on the message and decides how the list item shows it; callers
            // pass 2 after a successful send, 3 for new local or failed messages and 4 for fetched
            // new messages.
            directMessageLion.dm.sendDataProcessType = type;// 该类型决定了SessionItem显示的效果

            updateSessionLionData(directMessageLionHelper, directMessageLion);
            result = true;
        }

        return result;
    }

    // 增加更新ID数据
    private void addResultID(String sessionID) {
        // Rebuilds the whole result intent on each call, so the caller always receives the current
        // changed-id list, mRefreshNew and mRemoveTempID. A non-empty id already in the list is
        // moved to its end, for example [a, b] plus a gives [b, a]; a null or empty id only
        // refreshes the flags.
        Intent intent = new Intent();

        if (!Utils.isEmptyString(sessionID)) {
            for (int i = 0; i < mChangeThreadID.size(); i++) {
                if (mChangeThreadID.get(i).equals(sessionID)) {
                    mChangeThreadID.remove(i);
                    break;
                }
            }

            mChangeThreadID.add(sessionID);
        }

        intent.putExtra(SESSION_THREAD_ID_KEY, mChangeThreadID);
        intent.putExtra(SESSION_THREAD_REFRESH_KEY, mRefreshNew);
        intent.putExtra(SESSION_THREAD_REMOVE_KEY, mRemoveTempID);
        setResult(RESULT_OK, intent);
    }

    // 获取最后的session数据
    private CommonSession getLastCommonSession() {
        // Returns the last session of the group with the largest key, which is the newest
        // displayed entry, or null when the map is empty.
        CommonSession result = null;

        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> sessionMessagesTreeMap = mSessionListBuilder.mSessionMessagesTreeMap;

            if (sessionMessagesTreeMap.size() > 0) {
                // Keys are copied to an array to reach the last one; TreeMap keeps them in
                // ascending order.
                Long[] tempKeys = new Long[sessionMessagesTreeMap.size()];
                sessionMessagesTreeMap.keySet().toArray(tempKeys);

                ArrayList<CommonSession> sessionList = sessionMessagesTreeMap
                        .get(tempKeys[tempKeys.length - 1]);
                result = sessionList.get(sessionList.size() - 1);
            }
        }

        return result;
    }

    /**
     * Finds the session by reference, searching groups from newest to oldest, removes it and drops
     * its group if that leaves it empty; returns false when the object is not in the map. Breaking
     * right after remove is what keeps the for-each iterator from being advanced over a changed
     * list.
     */
    private boolean removeSessionData(CommonSession removeSession) {
        boolean result = false;

        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> sessionMessagesTreeMap = mSessionListBuilder.mSessionMessagesTreeMap;

            Long[] tempKeys = new Long[sessionMessagesTreeMap.size()];
            sessionMessagesTreeMap.keySet().toArray(tempKeys);

            int i = tempKeys.length - 1;
            for (; i >= 0; i--) {
                ArrayList<CommonSession> sessionList = sessionMessagesTreeMap
                        .get(tempKeys[i]);

                for (CommonSession session : sessionList) {
                    if (session == removeSession) {
                        result = true;
                        sessionList.remove(session);
                        break;
                    }
                }

                if (result) {

                    if (sessionList.size() == 0) {
                        sessionMessagesTreeMap.remove(tempKeys[i]);
                    }

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Removes from dmList every message whose id already appears as a mServiceID among the
     * displayed sessions, so a refresh does not show a message twice. Each displayed session can
     * match once, because it is removed from the flat copy when matched; for example fetched ids
     * [5, 6, 7] with 6 displayed leaves [5, 7]. The map is not changed, and dmList must be a
     * mutable list.
     */
    private void distinctNewCommentData(List<DirectMessage> dmList) {

        if (dmList != null && dmList.size() > 0) {
            synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
                TreeMap<Long, ArrayList<CommonSession>> sessionMessagesTreeMap = mSessionListBuilder.mSessionMessagesTreeMap;

                Long[] tempKeys = new Long[sessionMessagesTreeMap.size()];
                sessionMessagesTreeMap.keySet().toArray(tempKeys);

                ArrayList<CommonSession> listMessages = new ArrayList<CommonSession>();
                for (int i = 0; i < tempKeys.length; i++) {
                    listMessages.addAll(sessionMessagesTreeMap.get(tempKeys[i]));
                }

                // 移除重复数据
                for (int i = dmList.size() - 1; i >= 0; i--) {
                    String tempIDNew = dmList.get(i).id;
                    for (int j = listMessages.size() - 1; j >= 0; j--) {
                        if (tempIDNew.equals(listMessages.get(j).mServiceID)) {
                            dmList.remove(i);

                            listMessages.remove(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts DirectMessages into sessions and files them into time groups. New data walks dmList
     * from its end starting at the newest group and appends; old data walks from its start at the
     * oldest group and prepends, which keeps time order when dmList is ordered newest first. Voice
     * messages start a download, and with isSort the groups touched here are re-sorted by the
     * builder.
     */
    private void addDirectMessageData(List<DirectMessage> dmList,
            boolean isRefreshNew, boolean isSort) {

        // 转为内部Session
        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> sessionMessagesTreeMap = mSessionListBuilder.mSessionMessagesTreeMap;
            // With an empty map the key stays Long.MAX_VALUE and sessionList stays null; the first
            // message then always opens a new group, because its distance from MAX_VALUE is far
            // above ten minutes.
            Long key = Long.MAX_VALUE;

            ArrayList<CommonSession> sessionList = null;
            ArrayList<Long> changeKeys = new ArrayList<Long>();
            if (sessionMessagesTreeMap.size() > 0) {
                if (isRefreshNew) {
                    key = sessionMessagesTreeMap.lastKey();
                } else {
                    key = sessionMessagesTreeMap.firstKey();
                }
                sessionList = sessionMessagesTreeMap.get(key);
                changeKeys.add(key);
            }

            // 判断是下拉
            if (isRefreshNew) {
                for (int i = dmList.size() - 1; i >= 0; i--) {
                    DirectMessage dm = dmList.get(i);

                    long dateCreated = dm.created_at;

                    // 相隔超过10分钟另起一组
                    if (Math.abs(dateCreated - key) > 600000L) {
                        sessionList = new ArrayList<CommonSession>();

                        sessionMessagesTreeMap.put(dateCreated, sessionList);
                        key = dateCreated;
                        changeKeys.add(key);
                    }

                    CommonSession session = dm.convertToSession(null);
                    sessionList.add(session);

                    // 如果为语音消息
                    if ((dm.type & 2) > 0) {
                        downloadVoiceMessage(session, false);
                    }

                }
            } else {
                for (int i = 0; i < dmList.size(); i++) {

                    DirectMessage dm = dmList.get(i);

                    long dateCreated = dm.created_at;

                    if (Math.abs(dateCreated - key) > 600000L) {
                        sessionList = new ArrayList<CommonSession>();

                        sessionMessagesTreeMap.put(dateCreated, sessionList);
                        key = dateCreated;
                        changeKeys.add(key);
                    }

                    CommonSession session = dm.convertToSession(null);
                    // Prepending puts each older message ahead of those already in the group.
                    sessionList.add(0, session);

                    // 如果为语音消息
                    if ((dm.type & 2) > 0) {
                        downloadVoiceMessage(session, false);
                    }

                }
            }

            // Only the groups touched in this call are sorted, including the group the walk
            // started from.
            if (isSort) {
                // 排序所有改动数据
                for (Long tempKey : changeKeys) {
                    mSessionListBuilder.sortSessions(sessionMessagesTreeMap
                            .get(tempKey));
                }
            }
        }
    }

    /**
     * Returns the earliest (isEarly) or latest displayed session whether or not it has a server
     * id. With an empty map it returns the placeholder from getDefaultSession(isEarly), whose
     * mCreate is Long.MAX_VALUE for early and 0 for late, so its time sits at the far end of the
     * range.
     */
    public CommonSession getSessionIgnoreServiceId(boolean isEarly) {
        CommonSession result = null;

        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> sessionMessagesTreeMap = mSessionListBuilder.mSessionMessagesTreeMap;
            int length = sessionMessagesTreeMap.size();
            if (length > 0) {
                Long[] tempKeys = new Long[length];
                sessionMessagesTreeMap.keySet().toArray(tempKeys);

                if (isEarly) {
                    List<CommonSession> tempDirectMessages = sessionMessagesTreeMap
                            .get(tempKeys[0]);
                    result = tempDirectMessages.get(0);
                } else {
                    List<CommonSession> tempDirectMessages = sessionMessagesTreeMap
                            .get(tempKeys[length - 1]);
                    result = tempDirectMessages
                            .get(tempDirectMessages.size() - 1);
                }
            } else {
                result = getDefaultSession(isEarly);
            }
        }

        return result;
    }

    /**
     * Placeholder with mServiceID "0" and mCreate at Long.MAX_VALUE when isNew or 0 otherwise;
     * loadOldMsg uses the MAX_VALUE form as the start time of the first local query, and
     * loadNewMsg sends its id "0" to the server when no displayed session has a real one.
     */
    public CommonSession getDefaultSession(boolean isNew) {
        CommonSession MasterSession = new CommonSession();

        MasterSession.mCreate = isNew ? Long.MAX_VALUE : 0;
        MasterSession.mServiceID = "0";

        return MasterSession;
    }

    // 发送Session数据
    public void sendSession(CommonSession session) {

        // 按附件类型分发
        if ((session.mAttachmentType & 2) > 0) {
            // Dispatch order matters when several bits are set: voice (2) goes first, then
            // location (0x20), photo (0x10) and video (8); a session without bit 4 otherwise goes
            // to sendSessionTextMessage with the current email checkbox, and one with only bit 4
            // set matches no branch.
            sendSessionVoiceMessage(session);
        } else if ((session.mAttachmentType & 0x20) > 0) {
            sendSessionLocationMessage(session);
        } else if ((session.mAttachmentType & 0x10) > 0) {
            sendSessionPhotoMessage(session);
        } else if ((session.mAttachmentType & 8) > 0) {
            sendSessionVideoMessage(session);
        } else if ((session.mAttachmentType & 4) <= 0) {
            sendSessionTextMessage(session, cbSendEmailBox.isChecked());
        }
    }

    // 返回顺序或者逆序的第一个带服务端ID的数据
    public CommonSession getVailSession(boolean earlyIndex) {
        // Walks from the oldest group when earlyIndex is true, otherwise from the newest, and
        // returns the first session with a server id; from the newest end it also requires mType
        // == MessageType.OTHER. Returns null when none qualifies, and loadNewMsg then falls back
        // to getDefaultSession.
        CommonSession result = null;

        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> sessionMessagesTreeMap = mSessionListBuilder.mSessionMessagesTreeMap;
            int length = sessionMessagesTreeMap.size();

            if (length > 0) {
                Long[] tempKeys = new Long[length];
                sessionMessagesTreeMap.keySet().toArray(tempKeys);

                int j;
                if (earlyIndex) {
                    for (j = 0; j < length; j++) {
                        List<CommonSession> tempDirectMessages = sessionMessagesTreeMap
                                .get(tempKeys[j]);
                        for (int i = 0; i < tempDirectMessages.size(); i++) {
                            CommonSession session = tempDirectMessages.get(i);
                            if (!Utils.isEmptyString(session.mServiceID)) {
                                result = session;
                                break;
                            }
                        }

                        if (result != null) {
                            break;
                        }
                    }
                } else {
                    for (j = length - 1; j >= 0; j--) {
                        List<CommonSession> tempDirectMessages = sessionMessagesTreeMap
                                .get(tempKeys[j]);
                        for (int i = tempDirectMessages.size() - 1; i >= 0; i--) {
                            CommonSession session = tempDirectMessages.get(i);
                            if (session.mType == CommonSession.MessageType.OTHER
                                    && !Utils.isEmptyString(session.mServiceID)) {
                                result = session;
                                break;
                            }
                        }

                        if (result != null) {
                            break;
                        }
                    }

                }
            }

            return result;
        }
    }

    // ---------数据处理部分代码 end--------------

    // ---------UI处理部分代码 begin--------------

    @Override
    public void initMsgListData() {
        // The first load goes through loadOldMsg(true), which reads the newest local page and then
        // decides whether the server must be asked.
        loadOldMsg(true);
    }

    @Override
    public void loadOldMsg() {
        // Builder callback for loading older messages, not the initial load.
        loadOldMsg(false);
    }

    @Override
    public void loadNewMsg() {
        // Builder callback for loading newer messages; not initial, so the local store is tried
        // before the server.
        loadNewMsg(false);
    }

    public void loadNewMsg(final boolean isInit) {
        // Temporary threads have no server thread yet, so nothing is fetched for them; a pending
        // post or the open detail screen (any mRequestHashMap entry) also stops the fetch. When
        // not initial, up to PAGE_SIZE newer local messages are tried first and the method returns
        // if any exist; otherwise the server is asked for messages after the newest displayed
        // service id.
        if (!isDefaultSessionThreadID(mSessionThreadID)) {

            if (mRequestHashMap.size() > 0) {
                return;
            }

            // 定义这部分数据结构是为了取得正确的ID
            if (!isInit) {
                // Uses the newest displayed session even without a server id, because the local
                // query is by creation time; on an empty map the placeholder's time 0 is used.
                CommonSession session = getSessionIgnoreServiceId(false);

                List<DirectMessage> tempNewList = mDirectMessageHelper
                        .queryNewDataByTime(session.mCreate, PAGE_SIZE,
                                mSessionThreadID);
                if (tempNewList.size() > 0) {
                    addDirectMessageData(tempNewList, true, false);
                    mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();

                    return;
                }

            } else {
                // The initial load shows the loading bar, which every reply path below hides
                // again.
                mSessionListBuilder.beginRefresh(true);
                findViewById(R.id.session_fagact_lv_loadingnew).setVisibility(
                        View.VISIBLE);
            }

            // The server query needs a real service id, so the newest session that has one and is
            // of type OTHER is used, or the placeholder id "0" when none exists.
            CommonSession newestSession = getVailSession(false);

            if (newestSession == null) {
                newestSession = getDefaultSession(false);
            }

            HttpClientKDCommonGetPacket packet = MessageBusinessPacket
                    .getNewDierectMessageByThreadId(mSessionThreadID,
                            newestSession.mServiceID, PAGE_SIZE);

            mGjHttpSerialEngineManager.putHttpEngine(packet,
                    getApplicationContext(),
                    new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                        @Override
                        public void onSuccess(int Id,
                                HttpClientKDCommonGetPacket packet) {
                            // Checked again when the reply arrives, because a post or the detail
                            // screen may have started while the request was in flight; in that
                            // case the reply is dropped and only the refresh UI is closed.
                            if (mRequestHashMap.size() <= 0) {

                                // Holder carries the JSON array into run and the sign flag from
                                // run to success.
                                Holder holder = new Holder();
                                holder.obj = packet.mJsonArray;

                                TaskManager
                                        .runInSerialTaskManager(
                                                holder,
                                                new TaskManager.TaskRunnable<SessionFragmentActivity.Holder>() {

                                                    @Override
                                                    public void success(
                                                            Holder data) {
                                                        // sign true, set after a rebuild or when a partial
                                                        // page arrived with the last item visible, ends with
                                                        // finishRefreshlocalBottom, passing !isInit;
                                                        // otherwise the refresh ends with
                                                        // finishRefresh(false, false).
                                                        if (data.sign) {
                                                            mSessionListBuilder
                                                                    .finishRefreshlocalBottom(!isInit);
                                                        } else {
                                                            mSessionListBuilder
                                                                    .finishRefresh(
                                                                            false,
                                                                            false);
                                                        }

                                                        findViewById(
                                                                R.id.session_fagact_lv_loadingnew)
                                                                .setVisibility(
                                                                        View.GONE);

                                                    }

                                                    @Override
                                                    public void run(Holder data)
                                                            throws AbsException {
                                                        // Parses the reply, drops messages already shown,
                                                        // then either rebuilds the thread (full page) or
                                                        // merges the rest (partial page); if every message
                                                        // was a duplicate neither branch runs.
                                                        try {
                                                            List<DirectMessage> dmList = DirectMessage
                                                                    .constructDirectMessages((JSONArray) data.obj);

                                                            if (dmList != null
                                                                    && dmList
                                                                            .size() > 0) {

                                                                distinctNewCommentData(dmList);

                                                                // 如果满20条
                                                                if (dmList
                                                                        .size() == PAGE_SIZE) {
                                                                    // A full page of unseen messages replaces the
                                                                    // thread's server messages in storage and on screen
                                                                    // instead of being merged: deleteServiceMessage
                                                                    // clears the stored server copies, and the list is
                                                                    // rebuilt from this page plus the locally unsent
                                                                    // sessions.
                                                                    mDirectMessageHelper
                                                                            .deleteServiceMessage(mSessionThreadID);

                                                                    // 所有改变ID的数据
                                                                    ArrayList<CommonSession> listMessages = new ArrayList<CommonSession>();

                                                                    // 替换数据
                                                                    ArrayList<CommonSession> replaceList = new ArrayList<CommonSession>();

                                                                    // 更新发送失败数据
                                                                    ArrayList<CommonSession> sendFailedList = new ArrayList<CommonSession>();

                                                                    synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
                                                                        TreeMap<Long, ArrayList<CommonSession>> sessionMessagesTreeMap = mSessionListBuilder.mSessionMessagesTreeMap;

                                                                        Long[] tempKeys = new Long[sessionMessagesTreeMap
                                                                                .size()];
                                                                        sessionMessagesTreeMap
                                                                                .keySet()
                                                                                .toArray(tempKeys);

                                                                        for (int i = 0; i < tempKeys.length; i++) {
                                                                            listMessages.addAll(sessionMessagesTreeMap
                                                                                    .get(tempKeys[i]));
                                                                        }

                                                                        // Sessions without a server id, unsent or failed,
                                                                        // are pulled out into sendFailedList so they survive
                                                                        // the clear; the remaining displayed sessions stay
                                                                        // in listMessages as conversion targets for the
                                                                        // fresh page.
                                                                        for (int i = listMessages
                                                                                .size() - 1; i >= 0; i--) {
                                                                            if (Utils
                                                                                    .isEmptyString(listMessages
                                                                                            .get(i).mServiceID)) {
                                                                                CommonSession tempSession = listMessages
                                                                                        .remove(i);
                                                                                getDefaultDirectMessage(tempSession);

                                                                                sendFailedList
                                                                                        .add(tempSession);
                                                                            }
                                                                        }

                                                                        // 清理线程列表数据
                                                                        sessionMessagesTreeMap
                                                                                .clear();

                                                                        // Stores the fresh page, then converts each message
                                                                        // with the next leftover session from listMessages
                                                                        // as the target, or null once those run out; for
                                                                        // example 3 leftover sessions and 20 messages use
                                                                        // the 3 and create 17 new ones.
                                                                        mDirectMessageHelper
                                                                                .bulkInsert(dmList);
                                                                        for (int i = 0; i < dmList
                                                                                .size(); i++) {

                                                                            // 将替换的数据存入
                                                                            CommonSession tempSession = dmList
                                                                                    .get(i)
                                                                                    .convertToSession(
                                                                                            listMessages
                                                                                                    .size() > 0 ? listMessages
                                                                                                    .remove(0)
                                                                                                    : null);

                                                                            replaceList.add(tempSession);

                                                                            // 如果为语音消息
                                                                            if ((dmList
                                                                                    .get(i).type & 2) > 0) {
                                                                                // true posts the download on mAddtionFrameLayout one
                                                                                // second later instead of starting it at once.
                                                                                downloadVoiceMessage(
                                                                                        tempSession,
                                                                                        true);
                                                                            }

                                                                        }

                                                                        // Unsent sessions are appended and the combined list
                                                                        // sorted, so they keep their place by time among the
                                                                        // fresh page.
                                                                        replaceList
                                                                                .addAll(sendFailedList);
                                                                        // 组合数据
                                                                        mSessionListBuilder
                                                                                .sortSessions(replaceList);

                                                                        // The last session after sorting picks the summary
                                                                        // message: the fetched message with the same
                                                                        // created_at, or the first fetched message when none
                                                                        // matches; the row is written with that message's
                                                                        // own sendDataProcessType.
                                                                        CommonSession tempSessionReplace = replaceList
                                                                                .get(replaceList
                                                                                        .size() - 1);

                                                                        DirectMessage dm = dmList
                                                                                .get(0);
                                                                        for (DirectMessage currentDM : dmList) {
                                                                            if (currentDM.created_at == tempSessionReplace.mCreate) {
                                                                                dm = currentDM;
                                                                                break;
                                                                            }
                                                                        }

                                                                        updateSessionLionData(
                                                                                mDirectMessageLionHelper,
                                                                                dm,
                                                                                dm.sendDataProcessType,
                                                                                false);
                                                                    }// end of
                                                                     // synchronized

                                                                    mSessionListBuilder
                                                                            .addSessionData(
                                                                                    replaceList,
                                                                                    false);

                                                                    // Makes success end with finishRefreshlocalBottom
                                                                    // after a rebuild.
                                                                    data.sign = true;// 需要获取本地数据
                                                                } else if (dmList
                                                                        .size() > 0) {
                                                                    // 不满20条的情况
                                                                    data.sign = mSessionListBuilder
                                                                            .isLastItemVisiable();
                                                                    // For a partial page the scroll decision follows
                                                                    // whether the user is already at the bottom. Stored
                                                                    // copies with the same ids are deleted before insert
                                                                    // so a re-fetched message is not stored twice, the
                                                                    // first fetched message becomes the summary with
                                                                    // type 4, and the page is merged and sorted into the
                                                                    // time groups.
                                                                    String[] ids = new String[dmList
                                                                            .size()];
                                                                    for (int i = 0; i < ids.length; i++) {
                                                                        ids[i] = dmList
                                                                                .get(i).id;
                                                                    }

                                                                    mDirectMessageHelper
                                                                            .delete(ids,
                                                                                    mSessionThreadID);
                                                                    mDirectMessageHelper
                                                                            .bulkInsert(dmList);
                                                                    updateSessionLionData(
                                                                            mDirectMessageLionHelper,
                                                                            dmList.get(0),
                                                                            4,
                                                                            false);

                                                                    addDirectMessageData(
                                                                            dmList,
                                                                            true,
                                                                            true);
                                                                }// end of else
                                                            }// end of if

                                                        } catch (WeiboException e) {
                                                            throw e;
                                                        }

                                                        // Set even when every fetched message was a
                                                        // duplicate, so the caller is told this thread was
                                                        // refreshed whenever a reply was processed.
                                                        mRefreshNew = true;
                                                        addResultID(mSessionThreadID);

                                                    }

                                                    @Override
                                                    public void fail(
                                                            Holder data,
                                                            AbsException exception) {
                                                        // A parse or merge failure closes the refresh UI
                                                        // without scrolling and hides the loading bar.
                                                        mSessionListBuilder
                                                                .finishRefresh(
                                                                        false,
                                                                        false);

                                                        findViewById(
                                                                R.id.session_fagact_lv_loadingnew)
                                                                .setVisibility(
                                                                        View.GONE);
                                                    }

                                                });
                            } else {
                                mSessionListBuilder
                                        .finishRefresh(false, false);
                                findViewById(R.id.session_fagact_lv_loadingnew)
                                        .setVisibility(View.GONE);
                            }// request

                        }

                        @Override
                        public void onFail(int Id,
                                HttpClientKDCommonGetPacket packet,
                                AbsException exception) {
                            // A network failure ends the same way, without a toast.
                            mSessionListBuilder
                                    .finishRefresh(false, false);
                            findViewById(R.id.session_fagact_lv_loadingnew)
                                    .setVisibility(View.GONE);

                        }
                    });
        }// end of if
    }

    public void loadOldMsg(final boolean isInit) {
        // Loads older messages in two stages: the run step reads up to PAGE_SIZE local messages
        // older than the starting session, and success turns to the server only when the local
        // store had nothing and a server id is known.
        mSessionListBuilder.beginRefresh();

        Holder holder = new Holder();
        // The initial load starts from the placeholder at Long.MAX_VALUE, later loads from the
        // earliest displayed session even without a server id, because the local query is by time.
        holder.obj = isInit ? getDefaultSession(true)
                : getSessionIgnoreServiceId(true);

        TaskManager.runInSerialTaskManager(holder,
                new TaskManager.TaskRunnable<SessionFragmentActivity.Holder>() {

                    @Override
                    public void success(Holder data) {
                        // holder is the same object as data; a non-null obj here means the local
                        // store had nothing older and holds the earliest session with a server id,
                        // from which the server page is requested.
                        if (holder.obj != null) {
                            final CommonSession sessionFirst = (CommonSession) holder.obj;
                            HttpClientKDCommonGetPacket packet = MessageBusinessPacket
                                    .getOldDierectMessageByThreadId(
                                            mSessionThreadID,
                                            sessionFirst.mServiceID, PAGE_SIZE);
                            mGjHttpSerialEngineManager.putHttpEngine(packet,
                                    getApplicationContext(),
                                    new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                                        @Override
                                        public void onSuccess(
                                                int Id,
                                                HttpClientKDCommonGetPacket packet) {
                                            Holder holder = new Holder();
                                            holder.obj = packet.mJsonArray;

                                            TaskManager
                                                    .runInSerialTaskManager(
                                                            holder,
                                                            new TaskManager.TaskRunnable<SessionFragmentActivity.Holder>() {

                                                                @Override
                                                                public void success(
                                                                        Holder data) {
                                                                    // The initial load ends with
                                                                    // finishRefreshlocalBottom, later pages with
                                                                    // finishRefresh(false, true).
                                                                    if (isInit) {
                                                                        mSessionListBuilder
                                                                                .finishRefreshlocalBottom(false);
                                                                    } else {
                                                                        mSessionListBuilder
                                                                                .finishRefresh(
                                                                                        false,
                                                                                        true);
                                                                    }
                                                                }

                                                                @Override
                                                                public void run(
                                                                        Holder data)
                                                                        throws AbsException {
                                                                    try {
                                                                        List<DirectMessage> tempOldList = DirectMessage
                                                                                .constructDirectMessages((JSONArray) data.obj);

                                                                        // Stored copies with the fetched ids are deleted
                                                                        // before insert so a re-fetched message replaces its
                                                                        // copy; the page is then prepended into the time
                                                                        // groups without sorting. An empty page calls
                                                                        // setHasMore(false) on the builder.
                                                                        if (tempOldList
                                                                                .size() > 0) {
                                                                            String[] ids = new String[tempOldList
                                                                                    .size()];
                                                                            for (int i = 0; i < ids.length; i++) {
                                                                                ids[i] = tempOldList
                                                                                        .get(i).id;
                                                                            }

                                                                            mDirectMessageHelper
                                                                                    .delete(ids,
                                                                                            mSessionThreadID);
                                                                            mDirectMessageHelper
                                                                                    .bulkInsert(tempOldList);

                                                                            addDirectMessageData(
                                                                                    tempOldList,
                                                                                    false,
                                                                                    false);
                                                                        } else {
                                                                            mSessionListBuilder
                                                                                    .setHasMore(false);
                                                                        }
                                                                    } catch (WeiboException e) {
                                                                        throw e;
                                                                    }

                                                                }

                                                                @Override
                                                                public void fail(
                                                                        Holder data,
                                                                        AbsException exception) {

                                                                }
                                                            });
                                        }

                                        @Override
                                        public void onFail(
                                                int Id,
                                                HttpClientKDCommonGetPacket packet,
                                                AbsException exception) {
                                            mSessionListBuilder
                                                    .finishRefresh(true,
                                                            false);
                                        }
                                    });
                        } else {

                            // Reached when local data was found or no server id is known. On the
                            // initial load this is where the server is first contacted: a server
                            // thread with no stored summary row is fetched through
                            // getSessionThread, which then calls loadNewMsg(true); otherwise
                            // loadNewMsg(true) runs directly, and for a temporary thread that
                            // returns at once. Without a network only a toast is shown.
                            if (isInit) {
                                mSessionListBuilder
                                        .finishRefreshlocalBottom(false);

                                // 第一次加载数据 是否需要调取GetThreadID接口
                                if (NetworkUtils.isNetConnect(getApplicationContext())) {
                                    if (!isDefaultSessionThreadID(mSessionThreadID)) {
                                        DirectMessageLion directMessageLion = mDirectMessageLionHelper
                                                .queryService(mSessionThreadID);
                                        if (directMessageLion == null) {
                                            getSessionThread(mSessionThreadID);
                                        } else {
                                            loadNewMsg(true);
                                        }
                                    } else {
                                        loadNewMsg(true);
                                    }
                                } else {

                                    ToastUtils
                                            .showMessage(
                                                    SessionFragmentActivity.this,
                                                    R.string.no_connection);
                                }
                                // startListenData is called on each initial load, with or without
                                // a network.
                                mSessionListBuilder.startListenData();
                            } else {
                                mSessionListBuilder
                                        .finishRefresh(false, true);
                            }
                        }
                    }

                    @Override
                    public void run(Holder data) throws AbsException {
                        // On the initial load the start time is Long.MAX_VALUE, so the query
                        // starts from the newest stored messages.
                        CommonSession sessionFirst = (CommonSession) holder.obj;
                        List<DirectMessage> tempOldList = mDirectMessageHelper
                                .queryOldDataByTime(sessionFirst.mCreate,
                                        PAGE_SIZE, mSessionThreadID);
                        if (tempOldList.size() > 0) {
                            addDirectMessageData(tempOldList, false, false);

                            // Clearing obj tells success that local data was found and no server
                            // request is needed.
                            holder.obj = null;
                        } else {
                            // On the initial load obj becomes null even with no local data,
                            // because success then continues through loadNewMsg(true) instead of
                            // an older-page request.
                            holder.obj = isInit ? null : getVailSession(true);
                        }

                    }

                    @Override
                    public void fail(Holder data, AbsException exception) {
                        mSessionListBuilder.finishRefresh(false, true);

                    }
                });
    }

    private void getSessionThread(String selectedId) {
        // Fetches the summary row of a thread that is not stored locally, stores it, keeps its
        // display title and continues with loadNewMsg(true). The loading bar shown here is hidden
        // by the callbacks of that loadNewMsg call, or in this method's failure handlers.
        mSessionListBuilder.beginRefresh(true);
        findViewById(R.id.session_fagact_lv_loadingnew).setVisibility(
                View.VISIBLE);
        HttpClientKDCommonGetPacket packet = MessageBusinessPacket
                .getDirectMessagesLionByThreadId(selectedId);

        mGjHttpSerialEngineManager.putHttpEngine(packet,
                getApplicationContext(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id,
                            HttpClientKDCommonGetPacket packet) {

                        Holder holder = new Holder();
                        holder.obj = packet.mJsonObject;
                        TaskManager
                                .runInSerialTaskManager(
                                        holder,
                                        new TaskManager.TaskRunnable<SessionFragmentActivity.Holder>() {

                                            @Override
                                            public void success(Holder data) {
                                                // Shows the title that run took from the fetched
                                                // row.
                                                mTitleBar
                                                        .setTopTitle(mSessionThreadName);

                                                loadNewMsg(true);
                                            }

                                            @Override
                                            public void run(Holder data)
                                                    throws AbsException {
                                                try {
                                                    // The row is built from the JSON reply and stored;
                                                    // its display title is kept in mSessionThreadName
                                                    // for success to show.
                                                    DirectMessageLion dml = new DirectMessageLion(
                                                            (JSONObject) data.obj);
                                                    ArrayList<DirectMessageLion> listMessageLions = new ArrayList<DirectMessageLion>(
                                                            1);
                                                    listMessageLions.add(dml);
                                                    mDirectMessageLionHelper
                                                            .bulkInsert(listMessageLions);
                                                    mSessionThreadName = dml
                                                            .getShowTitle();
                                                } catch (WeiboException e) {
                                                    throw e;
                                                }

                                            }

                                            @Override
                                            public void fail(Holder data,
                                                    AbsException exception) {
                                                // A failure in parsing or storing is reported with
                                                // the no-connection toast, like a network failure
                                                // below.
                                                ToastUtils
                                                        .showMessage(
                                                                SessionFragmentActivity.this,
                                                                R.string.no_connection);

                                                mSessionListBuilder
                                                        .finishRefresh(
                                                                false,
                                                                false);
                                                findViewById(
                                                        R.id.session_fagact_lv_loadingnew)
                                                        .setVisibility(
                                                                View.GONE);
                                            }
                                        });
                    }

                    @Override
                    public void onFail(int Id,
                            HttpClientKDCommonGetPacket packet,
                            AbsException exception) {
                        ToastUtils.showMessage(
                                SessionFragmentActivity.this,
                                R.string.no_connection);

                        mSessionListBuilder.finishRefresh(false, false);
                        findViewById(R.id.session_fagact_lv_loadingnew)
                                .setVisibility(View.GONE);

                    }
                });
    }

    // ---------UI处理部分代码 end--------------

    // ---------内容区 begin--------------

    @Override
    protected void initLayout() {

        // Attachment and voice buttons report to onClick; the voice button is also handed to
        // mKdRecorderDialog in initListener.
        findViewById(R.id.session_fagact_attachment)
                .setOnClickListener(this);
        findViewById(R.id.session_fagact_VoiceContent)
                .setOnClickListener(this);

        cbSendEmailBox = (CheckBox) findViewById(R.id.session_fagact_cb_checkBox);

        ibtMethodButton = (ImageButton) findViewById(R.id.session_fagact_inputMethod);
        ibtMethodButton.setOnClickListener(this);

        mAddtionFrameLayout = (FrameLayout) findViewById(R.id.session_fagact_additionLayout);

        ListView lvSessionListView = (ListView) findViewById(R.id.session_fagact_lv_messages);
        // Touching the list closes the keyboard and the expression panel, then passes the event to
        // the list's own handler so scrolling still works.
        lvSessionListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideInputManager(SessionFragmentActivity.this);
                mExpressionView.hide();

                return v.onTouchEvent(event);
            }
        });
        mSessionListBuilder = new SessionListBuilder(this, lvSessionListView,
                this, this);

        btVoiceButton = (Button) findViewById(R.id.session_fagact_VoiceContent);
        btSendButton = (Button) findViewById(R.id.session_fagact_send);

        // 按下输入框时记录列表是否停在底部
        etMsgContent = (EditText) findViewById(R.id.session_fagact_textContent);
        etMsgContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN samples the list position, before the keyboard appears;
                // onInputManagerChange reads the sampled value.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchBeforeVisiable = mSessionListBuilder
                            .isLastItemVisiable();
                }
                return v.onTouchEvent(event);
            }
        });

        // 表情键盘区域
        LinkedHashMap<Integer, Integer> maps = new LinkedHashMap<Integer, Integer>();
        maps.put(R.string.pic1, R.drawable.selector_dm_btn_picture);
        maps.put(R.string.takepic, R.drawable.selector_dm_btn_photo);
        maps.put(R.string.weizhi,
                R.drawable.selector_dm_btn_location);
        maps.put(R.string.biaoqing, R.drawable.selector_dm_btn_face);

        mExpressionView = new MultExpressionView(this, etMsgContent,
                findViewById(R.id.session_fagact_root), (LinkedHashMap) maps);
        mExpressionView
                .setOnFunctionItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Request code 3 returns the album pick and 1 the camera shot to
                        // onActivityResult; both lead to the photo filter, which comes back with
                        // request code 2 and is then sent.
                        switch (position) {
                        case 0:
                            // 选择图片
                            StatusNewActivity.openSystemPhotoChoose(
                                    SessionFragmentActivity.this,
                                    3);
                            mExpressionView.hide();
                            break;
                        case 1:
                            // 拍照
                            mTakePhotoFile = new File(String.format(
                                    "%s%s.jpg", FileUtils.SDCARD_IMAGE_STORE_DIR,
                                    String.valueOf(System.currentTimeMillis())));
                            // The file is named by the current time in milliseconds and chosen
                            // before the camera starts, so onActivityResult can read the capture
                            // from mTakePhotoFile.
                            StatusNewActivity.openCameraCapture(
                                    SessionFragmentActivity.this,
                                    1,
                                    mTakePhotoFile);

                            mExpressionView.hide();
                            break;
                        case 2:
                            // 查询位置
                            getLocation();
                            mExpressionView.hide();
                            break;
                        case 3:
                            // 表情
                            mExpressionView.showExpression();
                            break;
                        }
                    }
                });

    }

    /**
     * Request code 7 comes back to onActivityResult, which builds and sends a location message
     * from the returned address and coordinates.
     */
    private void getLocation() {

        Intent intent = new Intent(getApplicationContext(),
                SelectLocationActivity.class);
        intent.putExtra("come_from", "DM");
        startActivityForResult(intent, 7);
    }

    private boolean isArrayEmpty(List<?> list) {
        return (list == null || list.size() == 0);
    }

    /**
     * Returns true while an upload is still needed: no attachments, or any attachment without a
     * server file id. It returns false when every attachment has one, and sendSessionVoiceMessage
     * then posts directly; for example a voice message whose upload succeeded but whose post
     * failed is resent without uploading again.
     */
    private boolean isAttachmentIDValid(List<Attachment> atts) {
        if (atts == null || atts.size() == 0) {
            return true;
        }

        for (int i = 0; i < atts.size(); i++) {
            if (Utils
                    .isEmptyString(atts.get(i).getFileId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule for photos, using Picture.fileId: false only when every photo already has a server
     * id.
     */
    private boolean isPhotoArrayIDValid(List<Picture> atts) {
        if (atts == null || atts.size() == 0) {
            return true;
        }

        for (int i = 0; i < atts.size(); i++) {
            if (Utils.isEmptyString(atts.get(i).fileId)) {
                return true;
            }
        }

        return false;
    }

    // 处理新群聊
    private DirectMessage dealWithNewSessionThread(JSONObject obj)
            throws WeiboException {
        // Handles the reply to the first message of a temporary thread, which carries the new
        // server thread. The temporary summary row is re-keyed to dm.thread_id: it is inserted
        // when the reply also holds a thread object or no row exists for the new id, otherwise the
        // existing row for that id receives the new message. Stored messages, cached sessions, the
        // changed-id list and mSessionThreadID then move to the server id.
        DirectMessage dm = DirectMessage.constructDirectMessages(obj);
        DirectMessageLion freshDirectMessageLion = DirectMessage
                .constructDirectMessageLion(obj);

        DirectMessageLion directMessageLion = mDirectMessageLionHelper
                .queryService(mSessionThreadID);
        directMessageLion.id = dm.thread_id;
        directMessageLion.dm = dm;
        // The temporary row is deleted before the insert, so the temporary id leaves no summary
        // row behind.
        mDirectMessageLionHelper.delete(new String[] { mSessionThreadID });

        if (freshDirectMessageLion != null) {
            ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(
                    1);
            list.add(directMessageLion);
            mDirectMessageLionHelper.bulkInsert(list);
        } else {
            DirectMessageLion tempLion = mDirectMessageLionHelper
                    .queryService(dm.thread_id);
            if (tempLion == null) {
                ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(
                        1);
                list.add(directMessageLion);
                mDirectMessageLionHelper.bulkInsert(list);
            } else {
                tempLion.dm = dm;
                directMessageLion = tempLion;
                mDirectMessageLionHelper.update(directMessageLion);
            }
        }

        // 更新DirectMessage数据
        mDirectMessageHelper.updateTempThread(mSessionThreadID,
                directMessageLion.id);

        // 改变缓存ID
        TreeMap<Long, ArrayList<CommonSession>> sessionMessagesTreeMap = mSessionListBuilder.mSessionMessagesTreeMap;
        // Every cached session now carries the server thread id.
        Set<Long> keys = sessionMessagesTreeMap.keySet();
        for (Long key : keys) {
            ArrayList<CommonSession> sessionList = sessionMessagesTreeMap
                    .get(key);
            for (CommonSession session : sessionList) {
                session.mThreadID = directMessageLion.id;
            }
        }

        // 筛选已经改变的数据
        for (int i = 0; i < mChangeThreadID.size(); i++) {
            if (mChangeThreadID.get(i).equals(mSessionThreadID)) {
                mChangeThreadID.remove(i);
                break;
            }
        }

        // From here on mSessionThreadID is the server id, so the delete in the send task and all
        // later requests use it.
        mSessionThreadID = directMessageLion.id;
        mSessionThreadName = directMessageLion.getShowTitle();
        // Title bar changes are posted with runOnUiThread because this method is called from the
        // send task's run step rather than its success step.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTitleBar.setTopTitle(mSessionThreadName);
                // The detail button hidden for temporary threads in initData is shown again now
                // that a server thread exists.
                mTitleBar.setRightBtnStatus(View.VISIBLE);
            }
        });

        addResultID(mSessionThreadID);

        // Re-enables loading older pages for the new thread.
        mSessionListBuilder.setHasMore(true);
        return directMessageLion.dm;
    }

    /**
     * Broadcasts every send result, success or failure, under the action
     * com.melvenix.message.sendresult; the removed temporary id is added once mRemoveTempID has
     * been set.
     */
    public void sendMessageResultBroadcast(DirectMessage dm) {
        Intent intent = new Intent("com.melvenix.message.sendresult");
        intent.putExtra(SESSION_THREAD_MESSAGE_KEY, dm);

        if (mRemoveTempID != null) {
            intent.putExtra(SESSION_THREAD_REMOVE_KEY, mRemoveTempID);
        }

        sendBroadcast(intent);

    }

    // 发送文字信息
    private void sendSessionTextMessage(final CommonSession session,
            boolean isSendEmail) {
        // Posts a session to the server, joining uploaded file ids into a comma-separated attID,
        // for example photos with ids p1 and p2 give "p1,p2". Temporary threads use
        // createMultiDirectMessage with the user id list, server threads uploadMultiDirectMessage.
        // Photo and voice sends reach this method after their upload stored the file id; the
        // request id is kept in mRequestHashMap with the session until success or failure removes
        // it.
        session.mMsgState = 1;// 正在发送
        String attID = null;

        // 判断类型
        if ((session.mAttachmentType & 0x10) > 0) {
            // 图文
            if (!isArrayEmpty(session.mPhotos)) {

                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < session.mPhotos.size(); i++) {
                    sb.append(session.mPhotos.get(i).fileId)
                            .append(",");
                }

                // Removes the trailing comma; reached only with a non-empty list, so the delete
                // range is valid.
                sb.delete(sb.length() - 1, sb.length());

                attID = sb.toString();
            }
        } else if (((session.mAttachmentType & 2) > 0)
                || ((session.mAttachmentType & 4) > 0)
                || ((session.mAttachmentType & 8) > 0)) {

            if (!isArrayEmpty(session.mAttachments)) {

                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < session.mAttachments.size(); i++) {
                    sb.append(session.mAttachments.get(i).getFileId())
                            .append(",");
                }

                sb.delete(sb.length() - 1, sb.length());

                attID = sb.toString();
            }
        }

        HttpClientKDCommonPostPacket packet;

        // 新建线程
        if (isDefaultSessionThreadID(mSessionThreadID)) {
            packet = MessageBusinessPacket
                    .createMultiDirectMessage(mSessionUsersID, session.mText,
                            attID, isSendEmail, session.mLat, session.mLon,
                            session.mFeatureName);

        } else {
            packet = MessageBusinessPacket
                    .uploadMultiDirectMessage(mSessionThreadID, session.mText,
                            attID, isSendEmail, session.mLat, session.mLon,
                            session.mFeatureName);
        }

        // The returned request id is the key under which this send is tracked in mRequestHashMap.
        int id = mGjHttpSerialEngineManager.putHttpEngine(packet,
                getApplicationContext(),
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                    @Override
                    public void onSuccess(final int Id,
                            final HttpClientKDCommonPostPacket packet) {

                        Holder holder = new Holder();
                        holder.obj = packet;

                        // Reply processing runs in the concurrent task manager; run does the
                        // storage and list work, and success redraws the list and removes the
                        // pending entry.
                        TaskManager
                                .runInConcurrentTaskManager(
                                        holder,
                                        new TaskManager.TaskRunnable<SessionFragmentActivity.Holder>() {

                                            @Override
                                            public void success(Holder data) {
                                                mSessionListBuilder.mSessionAdapter
                                                        .notifyDataSetChanged();

                                                // 移除线程
                                                synchronized (mRequestHashMap) {
                                                    mRequestHashMap.remove(Id);
                                                }
                                            }

                                            @Override
                                            public void run(Holder data)
                                                    throws AbsException {
                                                try {
                                                    DirectMessage uploadDirectMessage;

                                                    // A create reply means the thread was temporary: its
                                                    // id is kept in mRemoveTempID before
                                                    // dealWithNewSessionThread moves everything to the
                                                    // server thread id.
                                                    if (MessageBusinessPacket
                                                            .isCreateMultiDirectMessagePacket((HttpClientKDCommonPostPacket) data.obj)) {
                                                        // 采集旧的无效ID
                                                        mRemoveTempID = mSessionThreadID;
                                                        uploadDirectMessage = dealWithNewSessionThread(((HttpClientKDCommonPostPacket) data.obj).mJsonObject);
                                                    } else {
                                                        uploadDirectMessage = DirectMessage
                                                                .constructDirectMessages(((HttpClientKDCommonPostPacket) data.obj).mJsonObject);
                                                    }

                                                    // Under the helper's lock the temporary stored copy
                                                    // is deleted by local id and replaced by the server
                                                    // message. The delete uses mSessionThreadID, which
                                                    // after a create is already the server id, matching
                                                    // the rows moved by updateTempThread. The server
                                                    // message keeps the session's local id in
                                                    // temp_local_id, which updateSessionLionData's
                                                    // isCheck comparison relies on.
                                                    synchronized (mDirectMessageHelper) {
                                                        // 删除临时数据
                                                        mDirectMessageHelper
                                                                .delete(session.mId,
                                                                        mSessionThreadID);
                                                        uploadDirectMessage.temp_local_id = session
                                                                .getID();

                                                        // 将图片存入缓存
                                                        if (!isArrayEmpty(session.mPhotos)) {
                                                            // Only the first photo is involved: its local
                                                            // original path is passed to
                                                            // ImageUtils.saveCacheFile together with the
                                                            // server's original, middle and thumbnail urls.
                                                            ImageUtils
                                                                    .saveCacheFile(
                                                                            session.mPhotos
                                                                                    .get(0).original_pic,
                                                                            uploadDirectMessage.original_pic,
                                                                            uploadDirectMessage.bmiddle_pic,
                                                                            uploadDirectMessage.thumbnail_pic);

                                                        }

                                                        // 发送语音成功 需要保存上次计算出的持续时间
                                                        if ((uploadDirectMessage.type & 2) > 0) {
                                                            // Only the first attachment of the reply receives
                                                            // the locally measured duration.
                                                            uploadDirectMessage.attachments
                                                                    .get(0)
                                                                    .setFileTime(
                                                                            session.mAttachments
                                                                                    .get(0)
                                                                                    .getFileTime());
                                                        }

                                                        ArrayList<DirectMessage> newDMs = new ArrayList<DirectMessage>(
                                                                1);
                                                        newDMs.add(uploadDirectMessage);
                                                        mDirectMessageHelper
                                                                .bulkInsert(newDMs);

                                                        // Type 2 marks the summary row with the successfully
                                                        // sent message, written unconditionally.
                                                        updateSessionLionData(
                                                                mDirectMessageLionHelper,
                                                                uploadDirectMessage,
                                                                2,
                                                                false);

                                                        // 将数据持久进行数据传递
                                                        uploadDirectMessage
                                                                .convertToSession(session);

                                                        // 删除数据
                                                        removeSessionData(session);
                                                        ArrayList<CommonSession> session_list = new ArrayList<CommonSession>(
                                                                1);
                                                        session_list.add(session);
                                                        mSessionListBuilder
                                                                .addSessionData(
                                                                        session_list,
                                                                        true);

                                                    }// end of
                                                     // synchronized

                                                    sendMessageResultBroadcast(uploadDirectMessage);
                                                } catch (WeiboException e) {
                                                    throw e;
                                                }
                                            }

                                            // Failure after the post: state 3 marks the session
                                            // failed, the summary row is changed only if it still
                                            // shows this message (isCheck true), the failed state
                                            // is stored by local or server id, broadcast, and the
                                            // pending entry is removed.
                                            @Override
                                            public void fail(Holder data,
                                                    AbsException exception) {
                                                // 刷新UI
                                                session.mMsgState = 3;

                                                DirectMessage dmTemp = getDefaultDirectMessage(session);
                                                updateSessionLionData(
                                                        mDirectMessageLionHelper,
                                                        dmTemp,
                                                        3,
                                                        true);

                                                updateMessageData(
                                                        mDirectMessageHelper,
                                                        dmTemp);

                                                sendMessageResultBroadcast(dmTemp);

                                                mSessionListBuilder.mSessionAdapter
                                                        .notifyDataSetChanged();

                                                // 移除线程
                                                synchronized (mRequestHashMap) {
                                                    mRequestHashMap.remove(Id);
                                                }
                                            }
                                        });

                    }

                    @Override
                    public void onFail(int Id,
                            HttpClientKDCommonPostPacket packet,
                            AbsException exception) {

                        // 移除线程
                        synchronized (mRequestHashMap) {
                            // Network failure of the post: the pending entry is removed first,
                            // then the same failed-state handling runs and the error is shown
                            // through MessageFragment.MessageErrorCatch.
                            mRequestHashMap.remove(Id);
                        }

                        session.mMsgState = 3;

                        DirectMessage dmTemp = getDefaultDirectMessage(session);
                        updateSessionLionData(mDirectMessageLionHelper, dmTemp,
                                3, true);
                        updateMessageData(mDirectMessageHelper, dmTemp);

                        sendMessageResultBroadcast(dmTemp);

                        mSessionListBuilder.mSessionAdapter
                                .notifyDataSetChanged();

                        // 显示发布消息错误
                        MessageFragment.MessageErrorCatch(SessionFragmentActivity.this,
                                (WeiboException) exception);
                    }
                });

        // 显示本地需要发送UI数据
        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();

        // The list was just redrawn with state 1 (sending); the pending entry is added last, under
        // the id the callbacks remove.
        mRequestHashMap.put(id, session);
    }

    // 发送图文信息
    private void sendSessionPhotoMessage(final CommonSession session) {
        // 检查是否发送上传图片
        if (!isPhotoArrayIDValid(session.mPhotos)) {
            // Three cases: every photo already has a server id (a resend after a failed post) so
            // the message is posted directly; the first photo file no longer exists so a toast is
            // shown and nothing is sent; otherwise the first photo is uploaded as image/jpeg
            // before posting.
            sendSessionTextMessage(session, false);
        } else if (!new File(session.mPhotos.get(0).original_pic)
                .exists()) {
            // 图片不存在
            ToastUtils.showMessage(this,
                    getString(R.string.fasongtupianbucunzai), Toast.LENGTH_SHORT);
        } else {
            // post 图片
            session.mMsgState = 1;// 正在发送

            HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
            parameter.fileType = "image/jpeg";
            parameter.path = session.mPhotos.get(0).original_pic;
            HttpClientMultipartUploadPacket uploadPacket = new HttpClientMultipartUploadPacket(
                    parameter);
            mGjHttpConcurrentEngineManager.putHttpEngine(uploadPacket,
                    getApplicationContext(),
                    new GJHttpCallBack<HttpClientMultipartUploadPacket>() {

                        @Override
                        public void onSuccess(final int Id,
                                final HttpClientMultipartUploadPacket packet) {

                            // An upload without a returned id counts as failure: state 3 is set
                            // and the list redrawn, with no storage or broadcast on this path.
                            if (!Utils.isEmptyString(packet.mID)) {
                                // 记录返回的图片ID
                                session.mPhotos
                                        .get(0).fileId = packet.mID;
                                // 更新数据库
                                mDirectMessageHelper.updateTemp(DirectMessage.fromCommonSession(session));
                                sendSessionTextMessage(session, false);
                            } else {
                                session.mMsgState = 3;
                                mSessionListBuilder.mSessionAdapter
                                        .notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onFail(int Id,
                                HttpClientMultipartUploadPacket packet,
                                AbsException exception) {

                            // Upload failure: same failed-state handling as a failed post, without
                            // a pending entry to remove since none was added.
                            session.mMsgState = 3;

                            DirectMessage dmTemp = getDefaultDirectMessage(session);
                            updateSessionLionData(mDirectMessageLionHelper,
                                    dmTemp,
                                    3, true);
                            updateMessageData(mDirectMessageHelper, dmTemp);

                            sendMessageResultBroadcast(dmTemp);

                            mSessionListBuilder.mSessionAdapter
                                    .notifyDataSetChanged();

                        }

                    });

            // 显示本地需要发送UI数据
            mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
        }
    }

    // 发送音频信息
    private void sendSessionVoiceMessage(final CommonSession session) {
        // 检查是否发送上传音频
        if (!isAttachmentIDValid(session.mAttachments)) {
            // Same three cases as photos: post directly when every attachment has a file id, toast
            // when the recorded file is gone, otherwise upload the first attachment and then post.
            sendSessionTextMessage(session, false);
        } else if (!new File(session.mAttachments.get(0).getUrl())
                .exists()) {
            // 音频不存在
            ToastUtils.showMessage(this,
                    getString(R.string.fasongtupianbucunzai), Toast.LENGTH_SHORT);
        } else {
            // post 语音
            session.mMsgState = 1;// 正在发送

            HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
            parameter.fileType = "video/mp3";
            parameter.path = session.mAttachments.get(0).getUrl();
            HttpClientMultipartUploadPacket uploadPacket = new HttpClientMultipartUploadPacket(
                    parameter);
            mGjHttpConcurrentEngineManager.putHttpEngine(uploadPacket,
                    getApplicationContext(),
                    new GJHttpCallBack<HttpClientMultipartUploadPacket>() {

                        @Override
                        public void onSuccess(final int Id,
                                final HttpClientMultipartUploadPacket packet) {

                            if (!Utils.isEmptyString(packet.mID)) {
                                // 以返回的ID重命名本地语音文件
                                String newPath = packet.mFileParameter.path;

                                // 取出旧文件名
                                String oldFileName = newPath.substring(
                                        newPath.lastIndexOf("/") + 1,
                                        newPath.lastIndexOf("."));
                                newPath = newPath.replace(oldFileName,
                                        packet.mID);

                                File oldVoice = new File(
                                        packet.mFileParameter.path);
                                File newVoice = new File(newPath);

                                // 重新命名
                                oldVoice.renameTo(newVoice);

                                session.mAttachments
                                        .get(0).setFileId(packet.mID);
                                // 更新数据库
                                mDirectMessageHelper.updateTemp(DirectMessage.fromCommonSession(session));

                                sendSessionTextMessage(session, false);
                            } else {
                                session.mMsgState = 3;
                                mSessionListBuilder.mSessionAdapter
                                        .notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onFail(int Id,
                                HttpClientMultipartUploadPacket packet,
                                AbsException exception) {

                            // Upload failure: same failed-state handling as for photos.
                            session.mMsgState = 3;

                            DirectMessage dmTemp = getDefaultDirectMessage(session);
                            updateSessionLionData(mDirectMessageLionHelper,
                                    dmTemp,
                                    3, true);
                            updateMessageData(mDirectMessageHelper, dmTemp);

                            sendMessageResultBroadcast(dmTemp);

                            mSessionListBuilder.mSessionAdapter
                                    .notifyDataSetChanged();

                        }

                    });

            // 显示本地需要发送UI数据
            mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
        }
    }

    // 发送定位信息
    private void sendSessionLocationMessage(CommonSession session) {
        // A location has no file to upload, so it is posted at once; its coordinates and place
        // name travel in the post fields read by sendSessionTextMessage.
        sendSessionTextMessage(session, false);
    }

    private void sendSessionVideoMessage(final CommonSession session) {
    }

    /**
     * Mutable carrier passed between a task's run and success steps: obj holds the input or
     * intermediate value and sign a flag for success.
     */
    private class Holder {
        boolean sign;
        Object obj;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Handles results only with RESULT_OK: 1 camera shot, 3 album pick, 2 filtered photo to
        // send, 4 video, 7 picked location, and the detail screen's request code.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
            case 1: {
                // 拍照获取图片压缩后保存 然后弹出过滤器
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.show();

                TaskManager
                        .getInstance()
                        .getConcurrentEngineManager()
                        .putHttpEngine(
                                new GJBaseTaskPacket<Object>(null) {

                                    @Override
                                    public void onSuccess(int Id, Object data) {
                                        mProgressDialog.dismiss();
                                        ArrayList<StatusAttachment> list = new ArrayList<StatusAttachment>(
                                                1);
                                        ImageUrl url = new ImageUrl(
                                                mTakePhotoFile
                                                        .getAbsolutePath());
                                        url.setType(StatusAttachment.AttachmentType.IMAGE);
                                        list.add(url);
                                        StatusNewActivity.openPhotoFilter(
                                                SessionFragmentActivity.this,
                                                list,
                                                2,
                                                0);
                                    }

                                    @Override
                                    public void onFail(int Id, Object data,
                                            AbsException exception) {

                                        mProgressDialog.dismiss();

                                        ToastUtils.showMessage(
                                                SessionFragmentActivity.this,
                                                R.string.image_processing_failed,
                                                Toast.LENGTH_LONG);
                                    }

                                    @Override
                                    public void doTask(Object data,
                                            Context context)
                                            throws AbsException {
                                        String path_temp_img = ImageUtils.saveImageFile(
                                                NetworkUtils
                                                        .isNetConnect(getApplicationContext()),
                                                mTakePhotoFile
                                                        .getAbsolutePath());

                                        // A null path throws AbsException instead of continuing,
                                        // so the filter is never opened with a missing file.
                                        if (path_temp_img == null) {
                                            throw new AbsException(
                                                    "save photo fail!");
                                        }

                                        mTakePhotoFile.delete();
                                        mTakePhotoFile = new File(
                                                path_temp_img);

                                    }
                                }, getApplicationContext());

            }
                break;
            // 发送图片
            case 2: {

                // 获取图片
                Serializable s = data.getSerializableExtra("sl");
                if (s != null) {

                    @SuppressWarnings("unchecked")
                    ArrayList<StatusAttachment> list = (ArrayList<StatusAttachment>) s;

                    if (list.size() > 0) {
                        CommonSession sessionPhoto = SessionListBuilder
                                .createDefaultSessionPhoto(list.get(0)
                                        .getThumbUrl(), mSessionThreadID);
                        saveDefaultSessionData(mDirectMessageLionHelper,
                                mDirectMessageHelper, sessionPhoto);

                        sendSessionPhotoMessage(sessionPhoto);
                        mSessionListBuilder.localBottom(true);
                    }
                }

            }
                break;
            case 3: {
                // 打开系统相册 获取图片路径 复制图片 打开过滤器
                mProgressDialog = new ProgressDialog(this);
                // Resolving the picked image may query the media store and copying it takes time,
                // so both run in a task; the saved path comes back through the StringBuffer, and
                // onSuccess opens the filter with request code 2.
                mProgressDialog.show();

                // 将识别问题放到Task里面去，以防阻塞太久造成卡顿现象
                TaskManager
                        .getInstance()
                        .getConcurrentEngineManager()
                        .putHttpEngine(
                                new GJBaseTaskPacket<StringBuffer>(new StringBuffer()) {

                                    @Override
                                    public void onSuccess(int Id,
                                            StringBuffer data) {
                                        mProgressDialog.dismiss();
                                        ArrayList<StatusAttachment> list = new ArrayList<StatusAttachment>(
                                                1);
                                        ImageUrl url = new ImageUrl(
                                                data.toString());
                                        url.setType(StatusAttachment.AttachmentType.IMAGE);
                                        list.add(url);
                                        StatusNewActivity.openPhotoFilter(
                                                SessionFragmentActivity.this,
                                                list,
                                                2,
                                                1);

                                    }

                                    @Override
                                    public void onFail(int Id,
                                            StringBuffer data,
                                            AbsException exception) {

                                        mProgressDialog.dismiss();

                                        ToastUtils.showMessage(
                                                SessionFragmentActivity.this,
                                                R.string.image_processing_failed,
                                                Toast.LENGTH_LONG);
                                    }

                                    @Override
                                    public void doTask(StringBuffer buffer,
                                            Context context)
                                            throws AbsException {
                                        // 解析相册返回的图片路径
                                        String sourcePath = null;
                                        Uri uri = data == null ? null : data.getData();
                                        if (uri != null) {
                                            // A file Uri gives the path directly; any other Uri is
                                            // looked up through the MediaStore DATA column,
                                            // reading the first row. If no path is found or saving
                                            // fails, the task throws.
                                            if ("file".equals(uri.getScheme())) {
                                                sourcePath = uri.getPath();
                                            } else {
                                                Cursor cursor = context.getContentResolver().query(uri,
                                                        new String[] { MediaStore.Images.Media.DATA },
                                                        null, null, null);
                                                if (cursor != null) {
                                                    if (cursor.moveToFirst()) {
                                                        sourcePath = cursor.getString(0);
                                                    }
                                                    cursor.close();
                                                }
                                            }
                                        }

                                        String savedPath = sourcePath == null ? null
                                                : ImageUtils.saveImageFile(
                                                        NetworkUtils
                                                                .isNetConnect(getApplicationContext()),
                                                        sourcePath);
                                        if (savedPath == null) {
                                            throw new AbsException(
                                                    "save photo fail!");
                                        }

                                        buffer.append(savedPath);
                                    }

                                }, getApplicationContext());
            }
                break;
            case 4: {
                // The video's size is measured and a thumbnail saved next to it with .mp4 replaced
                // by .jpg, for example a/v1.mp4 gives a/v1.jpg; if saving fails both files are
                // deleted and the task throws. On success a video session is stored and passed to
                // sendSessionVideoMessage.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.show();

                final StatusAttachment attachment = new StatusAttachment();
                attachment
                        .setType(StatusAttachment.AttachmentType.VIDEO);
                final String orgUrl = data
                        .getStringExtra("THE_PATH_OF_VIDEO");
                attachment.setOriginalUrl(orgUrl);

                TaskManager
                        .getInstance()
                        .getConcurrentEngineManager()
                        .putHttpEngine(
                                new GJBaseTaskPacket<StatusAttachment>(
                                        attachment) {

                                    @Override
                                    public void onSuccess(int id,
                                            StatusAttachment data) {
                                        mProgressDialog.dismiss();
                                        CommonSession sessionVideo = SessionListBuilder
                                                .createDefaultSessionVideo(
                                                        data.getOriginalUrl(),
                                                        data.getThumbUrl(),
                                                        mSessionThreadID);
                                        saveDefaultSessionData(
                                                mDirectMessageLionHelper,
                                                mDirectMessageHelper,
                                                sessionVideo);
                                        sendSessionVideoMessage(sessionVideo);
                                        mSessionListBuilder
                                                .localBottom(true);

                                    }

                                    @Override
                                    public void onFail(int Id,
                                            StatusAttachment data,
                                            AbsException exception) {
                                        mProgressDialog.dismiss();
                                        ToastUtils
                                                .showMessage(
                                                        SessionFragmentActivity.this,
                                                        R.string.video_processing_failed,
                                                        Toast.LENGTH_LONG);
                                    }

                                    @Override
                                    public void doTask(StatusAttachment data,
                                            Context context)
                                            throws AbsException {

                                        data.setSize(new File(data
                                                .getOriginalUrl())
                                                .length());

                                        Bitmap bm = ImageUtils
                                                .createVideoThumbnail(
                                                        data.getOriginalUrl(),
                                                        1);

                                        String videoAttachedPatch = data
                                                .getOriginalUrl().replace(
                                                        ".mp4", ".jpg");
                                        data.setThumbUrl(videoAttachedPatch);

                                        if (!ImageUtils.saveImageBitmap(
                                                NetworkUtils
                                                        .isWifiNetConnect(getApplicationContext()),
                                                bm, 0, videoAttachedPatch)) {
                                            bm.recycle();
                                            new File(data.getOriginalUrl())
                                                    .delete();
                                            new File(videoAttachedPatch)
                                                    .delete();

                                            throw new AbsException(
                                                    "save videoThumb fail!");
                                        }

                                        // The bitmap is recycled on both outcomes, after it has
                                        // been written.
                                        bm.recycle();
                                    }
                                }, getApplicationContext());

            }
                break;
            case 7: {
                // Nothing is sent when the picker reports a deleted location or an empty address;
                // coordinates default to 0.0 when absent.
                boolean isDelLocation = data.getBooleanExtra("delete", false);
                String newAddress = data.getStringExtra("address");

                if (!isDelLocation && !Utils.isEmptyString(newAddress)) {

                    double mLat = data.getDoubleExtra("mLat", 0.0);
                    double mLon = data.getDoubleExtra("mLon", 0.0);

                    CommonSession sessionLocation = SessionListBuilder
                            .createDefaultSessionLocation(newAddress, mLat,
                                    mLon, mSessionThreadID);

                    saveDefaultSessionData(mDirectMessageLionHelper,
                            mDirectMessageHelper, sessionLocation);

                    sendSessionLocationMessage(sessionLocation);

                    mSessionListBuilder.localBottom(true);
                }

            }
                break;
            case ACTIVITY_REQUEST_CODE_SESSIONDETAIL: {
                // Three outcomes: the user left the thread, so the quit flag is passed back and
                // this screen finishes; a different thread was chosen, so everything is reset to
                // it and reloaded; or the same thread came back with a possibly changed title or
                // latest message.
                boolean isQuit = data.getBooleanExtra(SESSION_THREAD_IS_QUIT,
                        false);
                String newSessionID = data
                        .getStringExtra(SESSION_THREAD_ID_KEY);

                // 确定继续进入
                if (!isQuit) {
                    boolean isSame = mSessionThreadID.equals(newSessionID);
                    DirectMessageLion resultDM = (DirectMessageLion) data
                            .getSerializableExtra(SESSION_THREAD_OBJ_KEY);

                    if (!isSame) {
                        mSessionThreadName = resultDM.getShowTitle();
                        mTitleBar
                                .setTopTitle(mSessionThreadName);

                        resetSessionLionData(mDirectMessageLionHelper,
                                resultDM);
                        mSessionListBuilder.mSessionAdapter
                                .notifyDataChanged();

                        // The pause marker must be gone before loadNewMsg, which returns at once
                        // while mRequestHashMap has entries.
                        mRequestHashMap.remove(mPauseKey);
                        loadNewMsg(true);
                    } else {
                        String title = data
                                .getStringExtra(SESSION_THREAD_NAME_KEY);
                        @SuppressWarnings("unchecked")
                        List<String> headUrls = (List<String>) data
                                .getSerializableExtra(SESSION_THREAD_HEADURLS_KEY);
                        // With a returned row an empty title falls back to the row's title; the
                        // row is written in place when its id matches, otherwise this screen
                        // switches to it. Its latest message is then merged as new data, and the
                        // list scrolls to the bottom only if the user was already there.
                        if (resultDM != null) {

                            // 刷新线程昵称
                            if (Utils.isEmptyString(title)) {
                                title = resultDM.getShowTitle();
                            }

                            mSessionThreadName = title;

                            if (resultDM.id.equals(mSessionThreadID)) {
                                updateSessionLionData(
                                        mDirectMessageLionHelper,
                                        resultDM);
                            } else {
                                resetSessionLionData(mDirectMessageLionHelper,
                                        resultDM);
                            }

                            ArrayList<DirectMessage> list = new ArrayList<DirectMessage>(
                                    1);
                            list.add(resultDM.dm);
                            addDirectMessageData(list, true, false);

                            if (mSessionListBuilder.isLastItemVisiable()) {
                                mSessionListBuilder.mSessionAdapter
                                        .notifyDataSetChanged();

                                mSessionListBuilder.localBottom(true);
                            } else {
                                mSessionListBuilder.mSessionAdapter
                                        .notifyDataSetChanged();
                            }

                        } else {
                            // 尝试刷新数据, 因为可能会退出群聊！
                            mSessionThreadName = title;
                            // Without a row only the stored subject of the current thread is
                            // changed.
                            updateSessionLionData(mDirectMessageLionHelper,
                                    title);
                        }

                        mTitleBar
                                .setTopTitle(mSessionThreadName);
                    }

                } else {
                    Intent intent = new Intent();
                    intent.putExtra(SESSION_THREAD_ID_KEY, mSessionThreadID);
                    intent.putExtra(SESSION_THREAD_IS_QUIT, true);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            }
                break;
            }

        }

        // Runs for every result code, including a cancelled detail screen, so the pause marker
        // never outlives that screen.
        if (requestCode == ACTIVITY_REQUEST_CODE_SESSIONDETAIL) {
            mRequestHashMap.remove(mPauseKey);
        }
    }

    private void playVoiceByCommomSession(CommonSession session, View voiceView,
            View voiceTipView) {
        // Plays a voice message from its local file. The stored message is looked up by temporary
        // id when unsent, otherwise by server id; playback starts only when that row exists and
        // downloadVoiceMessage returns false, meaning the file is already present, while a true
        // result means a download was started instead.
        DirectMessage dm;
        if (Utils.isEmptyString(session.mServiceID)) {
            dm = mDirectMessageHelper.queryTemp(session.mId,
                    mSessionThreadID);
        } else {
            dm = mDirectMessageHelper.query(session.mServiceID,
                    mSessionThreadID);
        }

        if (dm != null && !downloadVoiceMessage(session, false)) {
            // The stored row and the session are marked read, which also takes the message out of
            // the auto-play chain in onCompletion.
            dm.unread = false;
            mDirectMessageHelper.update(dm);

            // 开始进行播放
            String path = getVoiceLocalPath(dm.attachments.get(0));

            session.mSign = CommonSession.MessageSign.PLAYING;
            session.mUnread = false;
            mAudioPlayer.start(path, voiceView, session);

            if (voiceView != null) {
                // The path is kept as the view's tag so onCompletion can tell whether the view
                // still shows this message before resetting its icon.
                voiceView.setTag(path);
                SessionMsgBodyViewBuilder.updateVoiceView(
                        (ImageView) voiceView, true, session);
            }

            if (voiceTipView != null) {
                SessionMsgBodyViewBuilder.updateVoiceTipView(
                        (ImageView) voiceTipView, false, session);
            }
        }
    }

    @Override
    protected void initListener() {
        // Wires the expression panel, recorder and audio player created in initData and
        // initLayout; the delete button sends a simulated delete key to the focused input.
        mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 模拟删除键
                ActivityUtils
                        .simulateKey(KeyEvent.KEYCODE_DEL);
            }
        });
        mExpressionView
                .setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {

                    @Override
                    public void onInputManagerChange(boolean isShow) {
                        // When the keyboard opens, the list returns to the bottom only if it was
                        // there at the touch; the extra frame is shown only while the keyboard or
                        // panel is open in text mode.
                        if (isShow && mTouchBeforeVisiable) {
                            mSessionListBuilder.localBottom(true);
                        }

                        if (isShow
                                && etMsgContent.getVisibility() == View.VISIBLE) {
                            mAddtionFrameLayout.setVisibility(View.VISIBLE);
                        } else {
                            mAddtionFrameLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onChange(boolean isShow) {
                        if (isShow && etMsgContent.getVisibility() == View.VISIBLE) {
                            mAddtionFrameLayout.setVisibility(View.VISIBLE);
                        } else {
                            mAddtionFrameLayout.setVisibility(View.GONE);
                        }

                    }
                });

        // Recordings are written into the directory that getVoiceLocalPath reads from.
        mKdRecorderDialog
                .setWorkSpacePath(FileUtils.SDCARD_VOICE_STORE_DIR);

        mKdRecorderDialog.setControlButton(btVoiceButton);
        mKdRecorderDialog
                .setOnRecorderListener(new KdRecorderDialog.OnRecorderListener() {

                    @Override
                    public void onRecorderStart() {

                        // Any playing message is stopped before recording begins.
                        mAudioPlayer.stopAndCallback();
                    }

                    @Override
                    public void OnRecorderComplete(boolean isSuccess,
                            String dir, String fileName, String filePath,
                            float recordTime) {
                        // The duration is read from the AMR file when possible; if that throws
                        // IOException the recorder's float time cast to long is kept, so 3.7
                        // becomes 3.
                        if (isSuccess) {
                            // 创建Session数据
                            long _VoiceTimePlused = (long) recordTime;

                            try {
                                _VoiceTimePlused = AMRUtil
                                        .getAmrDuration(new File(filePath));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The recording becomes a local voice session that is stored, sent and
                            // scrolled into view, like the other send paths.
                            CommonSession session = SessionListBuilder
                                    .createDefaultSessionVoice(dir, fileName,
                                            filePath, _VoiceTimePlused,
                                            mSessionThreadID);
                            saveDefaultSessionData(mDirectMessageLionHelper,
                                    mDirectMessageHelper, session);

                            sendSessionVoiceMessage(session);

                            mSessionListBuilder.localBottom(true);
                        }
                    }
                });

        mAudioPlayer
                .setAudioPlayerEventListener(new AudioPlayer.AudioPlayerEventListener() {

                    // Called when playback ends or stops, and from onError with isStop true. It
                    // resets the player and the session's PLAYING flag, restores the icon on the
                    // given view if its tag still holds this path or on the row found for the
                    // session, and unless stopped plays the next unread voice message below it;
                    // for example voice items at 3, 5 (read) and 8 (unread): finishing 3 skips 5
                    // and plays 8.
                    @Override
                    public void onCompletion(MediaPlayer mp, boolean isStop,
                            String path, View view, Object tag) {

                        // 重置播放器数据
                        mAudioPlayer.resetData();

                        if (tag != null) {
                            CommonSession currentSession = (CommonSession) tag;
                            currentSession.mSign = CommonSession.MessageSign.NORMAL;

                            SessionAdapter sessionAdapter = mSessionListBuilder.mSessionAdapter;
                            AbsListView sessionListView = mSessionListBuilder.lvSessionListView;

                            // 视图恢复
                            if (view != null) {
                                if (path.equals(view.getTag())) {
                                    SessionMsgBodyViewBuilder.updateVoiceView(
                                            (ImageView) view, false,
                                            currentSession);
                                }
                            } else {
                                View uiView = sessionAdapter
                                        .findViewByCommonSession(
                                                sessionListView,
                                                currentSession);
                                if (uiView != null) {
                                    ImageView imageView = SessionMsgBodyViewBuilder
                                            .getImageViewFromVoiceView(uiView,
                                                    currentSession);
                                    SessionMsgBodyViewBuilder.updateVoiceView(
                                            imageView, false, currentSession);
                                }
                            }

                            // 播放下一个数据
                            if (!isStop) {
                                int position = sessionAdapter
                                        .getPosition(currentSession);
                                if (position >= 0) {
                                    CommonSession nextSession = null;
                                    for (int i = position + 1; i < sessionAdapter
                                            .getCount(); i++) {
                                        CommonSession tempSession = sessionAdapter
                                                .getCommonSession(i);
                                        if ((tempSession.mAttachmentType & 2) > 0) {
                                            // 未读
                                            if (tempSession.mUnread) {
                                                nextSession = tempSession;
                                                break;
                                            }
                                        }
                                    }

                                    // The row may be off screen, in which case both views stay
                                    // null, and playVoiceByCommomSession accepts null views.
                                    if (nextSession != null
                                            && (nextSession.mAttachmentType & 2) > 0
                                            && nextSession.mUnread) {
                                        View uiView = sessionAdapter
                                                .findViewByCommonSession(
                                                        sessionListView,
                                                        nextSession);
                                        ImageView imageView = null;
                                        ImageView tipView = null;
                                        if (uiView != null) {
                                            imageView = SessionMsgBodyViewBuilder
                                                    .getImageViewFromVoiceView(
                                                            uiView, nextSession);
                                            tipView = SessionMsgBodyViewBuilder
                                                    .getTipViewFromVoiceView(
                                                            uiView, nextSession);
                                        }
                                        playVoiceByCommomSession(nextSession,
                                                imageView, tipView);

                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra,
                            String path, View view, Object tag) {
                        // An error is handled as a stop, so the next message is not played
                        // automatically.
                        onCompletion(mp, true, path, view, tag);
                        return false;
                    }

                });

        btSendButton.setOnClickListener(this);
    }

    /**
     * Toggles between the text input and the voice button; the mode button shows the icon of the
     * other mode, and switching to voice hides the keyboard.
     */
    private void showTextOrVoice(boolean isText) {
        if (isText) {
            ibtMethodButton
                    .setImageResource(R.drawable.selector_dm_btn_voice);
            etMsgContent.setVisibility(View.VISIBLE);
            btVoiceButton.setVisibility(View.INVISIBLE);
            btSendButton.setVisibility(View.VISIBLE);
        } else {
            ibtMethodButton
                    .setImageResource(R.drawable.selector_dm_btn_keyboard);
            etMsgContent.setVisibility(View.INVISIBLE);
            btVoiceButton.setVisibility(View.VISIBLE);
            btSendButton.setVisibility(View.GONE);
            ActivityUtils.hideInputManager(SessionFragmentActivity.this);
        }// end of if...else...
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.session_fagact_inputMethod:
            // Switching to voice also closes the panel; switching back to text opens the keyboard
            // on the input box.
            if (etMsgContent.getVisibility() == View.VISIBLE) {
                showTextOrVoice(false);
                mExpressionView.hide();
            } else {
                showTextOrVoice(true);
                ActivityUtils
                        .showInputManager(SessionFragmentActivity.this,
                                etMsgContent);
            }
            break;
        case R.id.session_fagact_attachment:

            // The panel opens in text mode; if it is already shown, hideExpression is called
            // rather than hide.
            ActivityUtils.hideInputManager(SessionFragmentActivity.this);
            showTextOrVoice(true);

            if (mExpressionView.isShow()) {
                mExpressionView.hideExpression();
            } else {
                mExpressionView.show();
            }
            break;
        case R.id.session_fagact_send:
            // Text that Utils.isEmptyString judges empty is refused with a toast and nothing is
            // stored.
            if ((Utils.isEmptyString(etMsgContent
                    .getText().toString()))) {
                ToastUtils.showMessage(this,
                        getString(R.string.wenjianneirongbunengweikong),
                        Toast.LENGTH_SHORT);
                return;
            }

            // Same local-first order as the other sends: create the session, store it with type 3,
            // then post it with the email flag.
            CommonSession session = SessionListBuilder
                    .createDefaultSessionText(etMsgContent.getText()
                            .toString(), mSessionThreadID);
            saveDefaultSessionData(mDirectMessageLionHelper,
                    mDirectMessageHelper, session);

            // 加上了发送邮件功能
            sendSessionTextMessage(session, cbSendEmailBox.isChecked());

            // 还原checkBox
            cbSendEmailBox.setChecked(false);
            etMsgContent.getText().clear();
            // The scroll to the bottom is posted on the list view 200 ms later rather than done at
            // once.
            mSessionListBuilder.lvSessionListView.postDelayed(
                    new Runnable() {
                        public void run() {
                            mSessionListBuilder.localBottom(true);
                        }
                    }, 200);
            break;
        }
    }

    /**
     * Routes a tap on a message body by attachment bit in this order: voice toggles playback,
     * location opens the map, file opens the attachment list, photo opens the image viewer, video
     * does nothing.
     */
    @Override
    public void onMainContentClickListener(View view, CommonSession session) {
        // 进行判断类型
        if ((session.mAttachmentType & 2) > 0) {

            View uiView = mSessionListBuilder.mSessionAdapter
                    .findViewByCommonSession(
                            mSessionListBuilder.lvSessionListView, session);
            // Views come from the tapped view first, and the tip view falls back to the row found
            // for the session; the image view has no fallback, so the tapped view has to contain
            // it.
            ImageView tipView = SessionMsgBodyViewBuilder
                    .getTipViewFromVoiceView(view, session);
            ImageView imageView = SessionMsgBodyViewBuilder
                    .getImageViewFromVoiceView(view, session);

            if (tipView == null) {
                tipView = SessionMsgBodyViewBuilder
                        .getTipViewFromVoiceView(uiView, session);
            }

            // Tapping the message that is playing stops it and resets its icon and tag here.
            if (session.mSign == CommonSession.MessageSign.PLAYING) {
                imageView.setTag(null);
                mAudioPlayer.stop();
                mAudioPlayer.resetData();

                session.mSign = CommonSession.MessageSign.NORMAL;
                SessionMsgBodyViewBuilder.updateVoiceView(imageView,
                        false, session);
            } else {

                // 查看是否播放，如果已经播放，停止并回调数据
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stopAndCallback();
                }

                // 修改状态
                playVoiceByCommomSession(session, imageView, tipView);
            }

        } else if ((session.mAttachmentType & 0x20) > 0) {
            Intent intent = new Intent(getApplicationContext(),
                    StatusMapActivity.class);
            intent.putExtra("address", session.mFeatureName);
            intent.putExtra("mLat", session.mLat);
            intent.putExtra("mLon", session.mLon);
            startActivity(intent);

        } else if ((session.mAttachmentType & 4) > 0) {

            onMainContentFileClickListener(view, session);
        } else if ((session.mAttachmentType & 0x10) > 0) {
            Intent intent = new Intent(getApplicationContext(),
                    MultiImagesFrameActivity.class);
            intent.putExtra("click_positon", 0);
            intent.putExtra("pictures",
                    session.mPhotos);
            startActivity(intent);
        } else if ((session.mAttachmentType & 8) > 0) {

        }

    }

    @Override
    public void onHeadClickListener(View view, CommonSession session) {
        ActivityIntentTools.gotoUserInfoActivity(this, session.mUser);
    }

    /**
     * Only failed messages (state 3) react; the dialog positions 0 to 4 match the list order:
     * copy, turn into task, resend, delete, cancel.
     */
    @Override
    public void onAdditionContentClickListener(View view,
            final CommonSession session) {
        // 数据重发
        if (session.mMsgState == 3) {

            DialogBottom dialogBottom = new DialogBottom(this);
            ArrayList<String> items = new ArrayList<String>();
            items.add(0, getString(R.string.fuzhiwenben));
            items.add(1, getString(R.string.zhuanweirenwu));
            items.add(2, getString(R.string.chongxinfasong));
            items.add(3, getString(R.string.delete));
            items.add(4, getString(R.string.cancel));

            dialogBottom.initItems(items,
                    new DialogBottom.DialogBottomItemListener() {
                        @Override
                        public void onItemClick(int position) {
                            switch (position) {
                            case 0: // 复制文本内容
                                ActivityUtils
                                        .copyText(
                                                getApplicationContext(),
                                                session.mText);
                                break;
                            case 1: // 转为任务
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(
                                        "forwardContent",
                                        session.mText);
                                bundle.putSerializable(
                                        "task_owner",
                                        session.mUser.screenName);
                                ActivityIntentTools
                                        .gotoActivityNotFinishWithBundle(
                                                SessionFragmentActivity.this,
                                                CreateTaskFragment.class,
                                                bundle);
                                break;
                            case 2:
                                // 重新发送
                                sendSession(session);
                                break;
                            case 3:// 删除消息
                                // Deleting removes the stored copy by local id and the cached
                                // session, then makes the newest remaining session the summary:
                                // type 2 when it has a server id, type 3 otherwise. With nothing
                                // left the summary row is not touched.
                                mDirectMessageHelper.delete(
                                        session.mId,
                                        mSessionThreadID);
                                removeSessionData(session);
                                mSessionListBuilder.mSessionAdapter
                                        .notifyDataSetChanged();

                                CommonSession lastSession = getLastCommonSession();
                                if (lastSession != null) {
                                    if (!Utils
                                            .isEmptyString(lastSession.mServiceID)) {
                                        DirectMessage dm = mDirectMessageHelper
                                                .query(lastSession.mServiceID,
                                                        mSessionThreadID);
                                        // 更新显示数据
                                        updateSessionLionData(
                                                mDirectMessageLionHelper,
                                                dm,
                                                2,
                                                false);
                                    } else {
                                        DirectMessage dm = mDirectMessageHelper.queryTemp(
                                                lastSession.mId,
                                                mSessionThreadID);
                                        updateSessionLionData(
                                                mDirectMessageLionHelper,
                                                dm,
                                                3,
                                                false);
                                    }
                                }
                                break;
                            case 4: // 取消
                            default:
                                break;
                            }
                        }

                    });
        }
    }

    @Override
    public boolean onMainContentLongClickListener(View view,
            final CommonSession session) {
        // Only messages not in state 3 get a menu. Voice, video, location, text-less messages and
        // those whose text equals R.string.sharpic get turn-into-task and cancel; others also get
        // copy. Both menus return true so the long press is consumed, and failed messages return
        // false.
        boolean result = false;

        if (session.mMsgState != 3) {
            if (((session.mAttachmentType & 2) > 0)
                    || ((session.mAttachmentType & 8) > 0)
                    || ((session.mAttachmentType & 0x20) > 0)
                    || session.mText == null
                    || (getString(R.string.sharpic).equals(session.mText))) {

                result = true;

                DialogBottom dialogBottom = new DialogBottom(this);
                ArrayList<String> items = new ArrayList<String>();
                items.add(0, getString(R.string.zhuanweirenwu));
                items.add(1, getString(R.string.cancel));

                dialogBottom.initItems(items,
                        new DialogBottom.DialogBottomItemListener() {
                            @Override
                            public void onItemClick(int position) {
                                switch (position) {
                                case 0: // 转为任务
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(
                                            "forwardContent",
                                            session.mText);
                                    bundle.putSerializable(
                                            "task_owner",
                                            session.mUser.screenName);
                                    ActivityIntentTools
                                            .gotoActivityNotFinishWithBundle(
                                                    SessionFragmentActivity.this,
                                                    CreateTaskFragment.class,
                                                    bundle);
                                    break;
                                case 1: // 取消
                                default:
                                    break;
                                }
                            }
                        });
            } else {

                result = true;

                DialogBottom dialogBottom = new DialogBottom(this);
                ArrayList<String> items = new ArrayList<String>();
                items.add(0, getString(R.string.fuzhiwenben));
                items.add(1, getString(R.string.zhuanweirenwu));
                items.add(2, getString(R.string.cancel));

                dialogBottom.initItems(items,
                        new DialogBottom.DialogBottomItemListener() {
                            @Override
                            public void onItemClick(int position) {
                                switch (position) {
                                case 0: // 复制文本内容
                                    ActivityUtils
                                            .copyText(
                                                    getApplicationContext(),
                                                    session.mText);
                                    break;
                                case 1: // 转为任务
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(
                                            "forwardContent",
                                            session.mText);
                                    bundle.putSerializable(
                                            "task_owner",
                                            session.mUser.screenName);
                                    ActivityIntentTools
                                            .gotoActivityNotFinishWithBundle(
                                                    SessionFragmentActivity.this,
                                                    CreateTaskFragment.class,
                                                    bundle);
                                    break;
                                case 2: // 取消
                                default:
                                    break;
                                }
                            }
                        });
            }
        }

        return result;
    }

    @Override
    public void onMainContentPhotoClickListener(View view,
            CommonSession session) {
        // Opens the image viewer at the first picture of the session.
        Intent intent = new Intent(getApplicationContext(),
                MultiImagesFrameActivity.class);
        intent.putExtra("click_positon", 0);
        intent.putExtra("pictures",
                session.mPhotos);
        startActivity(intent);

    }

    @Override
    public void onMainContentFileClickListener(View view,
            CommonSession session) {
        // Opens the attachment list with the message's service id, the current thread id as origin
        // and the session's attachments.
        Intent intent = new Intent(getApplicationContext(),
                TimelineMoreAttachmentsActivity.class);
        intent.putExtra("timeline_id",
                session.mServiceID);
        intent.putExtra("comefrom",
                mSessionThreadID);
        intent.putParcelableArrayListExtra(
                "attachment",
                session.mAttachments);
        startActivity(intent);

    }

    @Override
    public void onMainContentVideoClickListener(View view,
            CommonSession session) {
    }

    /**
     * Starts downloading the first attachment to getVoiceLocalPath when that file is missing and
     * returns true; returns false when the file exists, which playVoiceByCommomSession reads as
     * ready to play. With isNew the request is posted one second later on mAddtionFrameLayout,
     * otherwise queued at once.
     */
    public boolean downloadVoiceMessage(final CommonSession session,
            boolean isNew) {
        boolean result = false;
        // 判断文件是否已存在
        final Attachment attachment = session.mAttachments.get(0);
        final File file = new File(getVoiceLocalPath(attachment));

        if (!file.exists()) {
            Runnable netRequest = new Runnable() {

                @Override
                public void run() {
                    HttpClientKDDowmLoadPacket audioDownLoadPacket = BusinessPacket
                            .downLoadKingDeeFile(attachment.getUrl(),
                                    file.getAbsolutePath());

                    mGjHttpConcurrentEngineManager.putHttpEngine(
                            audioDownLoadPacket,
                            getApplicationContext(),
                            new GJHttpCallBack<HttpClientKDDowmLoadPacket>() {

                                @Override
                                public void onSuccess(
                                        int Id,
                                        HttpClientKDDowmLoadPacket packet) {
                                    try {
                                        // After download the AMR duration is read from the file
                                        // and written to the session and, when a stored copy with
                                        // this service id exists, to that copy, then the list is
                                        // redrawn.
                                        session.mAttachments.get(0).setFileTime(AMRUtil
                                                .getAmrDuration(file));

                                        // 更新DM 缓存
                                        DirectMessage dm = mDirectMessageHelper.query(
                                                session.mServiceID,
                                                mSessionThreadID);

                                        if (dm != null) {
                                            dm.attachments.get(0).setFileTime(session.mAttachments.get(0).getFileTime());
                                            mDirectMessageHelper.update(dm);
                                        }

                                        mSessionListBuilder.mSessionAdapter
                                                .notifyDataSetChanged();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(
                                        int Id,
                                        HttpClientKDDowmLoadPacket packet,
                                        AbsException exception) {
                                }
                            }, 3);
                }
            };

            if (isNew) {
                mAddtionFrameLayout.postDelayed(netRequest, 1000);
            } else {
                netRequest.run();
            }
            result = true;
        }

        return result;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acts only while a voice message plays. A reading at or above the sensor's maximum range
        // counts as far and selects normal mode; anything closer selects MODE_IN_CALL and restarts
        // from the beginning. For a sensor with range 5, a reading of 5 is far and 0 is near. Each
        // such event shows a toast, so every sensor change during playback produces one.
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            String msg;

            float acceleration = event.values[0];
            if (acceleration >= mSensor.getMaximumRange()) {
                // 扬声器模式
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                msg = getString(R.string.yijingqiehuandaoyangshengqimoshi);
            } else {
                // 听筒模式
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);

                // 重新播放
                mAudioPlayer.seek(0);
                msg = getString(R.string.yiqiehuandaotingtongmoshi);
            }

            ToastUtils.showMessage(SessionFragmentActivity.this, msg,
                    Toast.LENGTH_SHORT);
        }
    }

    // ---------内容区 end--------------
}
