/*
 * Keeps a chat-style message list in a ListView. CommonSession objects are grouped into a
 * time-ordered TreeMap, where each key is the creation time that opened a group, and that map is
 * shared with SessionAdapter. Older messages load when the list settles at the top or the user
 * pulls, and an empty or filled loading header frame doubles as the "loading old data" flag. A
 * background task asks for new messages every 30 seconds until recycle() clears its flag. Static
 * factories build outgoing messages of each kind.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.adapter.ListViewUtils;
import com.melvenix.android.ui.adapter.SessionAdapter;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class SessionListBuilder implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 600000 ms; a message starts a new group when its mCreate differs from the current group key
     * by more than this.
     */
    public static final int GROUP_TIME = 10 * 60 * 1000;
    /**
     * 30000 ms sleep between polls in startListenData.
     */
    private final int REFRESH_TIME = 30 * 1000;
    /**
     * 3000 ms delay finishRefresh waits when pNow is false.
     */
    private final int DELETE_REFRESH_TIME = 3 * 1000;
    /**
     * Keys are the mCreate of the message that opened each group, in ascending order; the adapter
     * reads this same instance, and add/remove lock on it.
     */
    public TreeMap<Long, ArrayList<CommonSession>> mSessionMessagesTreeMap;
    public SessionAdapter mSessionAdapter;
    /**
     * The caller's headers come first and the loading frame is always last, which
     * updateAndlocalOrgPosition relies on.
     */
    private ArrayList<View> mHeaders;
    public ListView lvSessionListView;
    private Activity mActivity;
    /**
     * Starts true; while false, loadOldMsg does nothing.
     */
    private boolean bHasMoreOldData = true;
    /**
     * Volatile because the polling loop reads it on a worker thread while recycle and
     * startListenData write it from the caller's thread.
     */
    private volatile boolean bListener = false;
    private ProgressBar mHeadProgressBar;
    /**
     * A child in this frame means an old-data load is running; isLoadingOldData tests its child
     * count.
     */
    private FrameLayout mHeadFrameLayout;

    private SessionListBuilderEvent mSessionListBuilderEvent;
    private SessionAdapter.OnSessionEventListener mSessionEventListener;

    public PullToRefreshLayout mPullToRefreshLayout = null;

    public interface SessionListBuilderEvent {
        public void initMsgListData();

        public void loadNewMsg();

        public void loadOldMsg();
    }

    public SessionListBuilder(Activity pActivity, ListView pListView,
            SessionAdapter.OnSessionEventListener pOnSessionEventListener,
            SessionListBuilderEvent pSessionListBuilderEvent) {
        this(pActivity, pListView, null, pOnSessionEventListener, pSessionListBuilderEvent);
    }

    /**
     * initData must run before initLayout, because initLayout sets the adapter that initData
     * creates. The caller's header list is copied, so adding the loading frame does not change the
     * caller's list.
     */
    public SessionListBuilder(Activity pActivity, ListView pListView, ArrayList<View> pHeaders,
            SessionAdapter.OnSessionEventListener pOnSessionEventListener,
            SessionListBuilderEvent pSessionListBuilderEvent) {
        lvSessionListView = pListView;
        mActivity = (Activity) pActivity;
        mSessionEventListener = pOnSessionEventListener;
        mSessionListBuilderEvent = pSessionListBuilderEvent;
        mHeaders = new ArrayList<View>();
        if (pHeaders != null && pHeaders.size() > 0) {
            mHeaders.addAll(pHeaders);
        }
        initData();
        initLayout();
    }

    /**
     * The loop only checks the flag after its sleep, so it may post one more loadNewMsg before it
     * exits.
     */
    public void recycle() {
        bListener = false;
    }

    /**
     * The progress bar is taken out of its inflated frame so the frame starts empty, meaning "not
     * loading"; beginRefresh puts it back.
     */
    private void initListHeader() {
        mHeadFrameLayout = (FrameLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.session_message_loading_item, null);
        mHeadProgressBar = (ProgressBar) mHeadFrameLayout
                .findViewById(R.id.session_message_loading_progressbar);
        mHeadFrameLayout.removeAllViews();

        mHeaders.add(mHeadFrameLayout);
    }

    /**
     * Compares through Date.compareTo, which orders by milliseconds, so keys sort ascending:
     * firstKey is the oldest group and lastKey the newest.
     */
    public TreeMap<Long, ArrayList<CommonSession>> createTimeSortMap() {
        return new TreeMap<Long, ArrayList<CommonSession>>(new Comparator<Long>() {
            Date lDate = new Date();
            Date rDate = new Date();

            @Override
            public int compare(Long lhs, Long rhs) {
                lDate.setTime(lhs);
                rDate.setTime(rhs);
                return lDate.compareTo(rDate);
            }
        });
    }

    /**
     * Sorts in place by ascending mCreate; Collections.sort is stable, so equal times keep their
     * order.
     */
    public void sortSessions(List<CommonSession> sessions) {
        Collections.sort(sessions, new Comparator<CommonSession>() {

            Date lDate = new Date();
            Date rDate = new Date();

            @Override
            public int compare(CommonSession lhs, CommonSession rhs) {

                lDate.setTime(lhs.mCreate);
                rDate.setTime(rhs.mCreate);
                return lDate.compareTo(rDate);
            }
        });

    }

    /**
     * The adapter gets a reference to the map itself, so later changes appear once the adapter is
     * notified.
     */
    private void initData() {
        mSessionMessagesTreeMap = createTimeSortMap();
        mSessionAdapter = new SessionAdapter(mActivity);
        mSessionAdapter.setSessionMessage(mSessionMessagesTreeMap);
        mSessionAdapter.setOnSessionEventListener(mSessionEventListener);
    }

    /**
     * Matches by identity (==), not equals, searching groups from newest key to oldest. A group
     * left empty is removed so no empty lists stay in the map, which the get(0) in
     * getSessionIgnoreServiceId needs. Returns false when the object is not found.
     */
    public boolean removeSessionData(CommonSession pSessionMessage) {
        synchronized (mSessionMessagesTreeMap) {
            boolean find = false;
            CommonSession tempMsg = null;
            Long[] time = new Long[mSessionMessagesTreeMap.size()];
            mSessionMessagesTreeMap.keySet().toArray(time);
            for (int i = time.length - 1; i >= 0; i--) {
                ArrayList<CommonSession> messages = mSessionMessagesTreeMap.get(time[i]);
                for (CommonSession sessionMessage : messages) {
                    if (sessionMessage == pSessionMessage) {
                        tempMsg = sessionMessage;
                        find = true;
                        break;
                    }
                }
                if (find) {
                    messages.remove(tempMsg);
                    if (messages.size() == 0) {
                        mSessionMessagesTreeMap.remove(time[i]);
                    }
                    break;
                }
            }
            return find;
        }
    }

    /**
     * New messages are walked from the last index down and attached to the newest group; older
     * ones are walked from index 0 up and attached to the oldest group. Distance is measured to
     * the group key, not to the previous message. For example, with key 1000000 a message at
     * 1500000 (diff 500000) joins, while one at 1700000 (diff 700000) opens a group keyed 1700000.
     */
    public void addSessionData(List<CommonSession> pSessionMessages, boolean pNew) {
        synchronized (mSessionMessagesTreeMap) {
            ArrayList<CommonSession> groupMessage = null;
            // With an empty map the key stays Long.MAX_VALUE and the group list stays null. The
            // first message then differs by far more than GROUP_TIME and opens a group, so
            // groupMessage is set before any add.
            Long tempTime = Long.MAX_VALUE;
            if (mSessionMessagesTreeMap.size() > 0) {
                if (pNew) {
                    tempTime = mSessionMessagesTreeMap.lastKey();
                } else {
                    tempTime = mSessionMessagesTreeMap.firstKey();
                }

                groupMessage = mSessionMessagesTreeMap.get(tempTime);
            }
            if (pNew) {
                for (int i = pSessionMessages.size() - 1; i >= 0; i--) {
                    CommonSession messageEntity = pSessionMessages.get(i);
                    long createTime = (messageEntity.mCreate);
                    if (Math.abs(createTime - tempTime) > GROUP_TIME) {
                        groupMessage = new ArrayList<CommonSession>();
                        tempTime = createTime;
                        mSessionMessagesTreeMap.put(tempTime, groupMessage);
                    }
                    groupMessage.add(messageEntity);
                }
            } else {
                for (int i = 0; i < pSessionMessages.size(); i++) {
                    CommonSession messageEntity = pSessionMessages.get(i);
                    long createTime = (messageEntity.mCreate);
                    if (Math.abs(createTime - tempTime) > GROUP_TIME) {
                        groupMessage = new ArrayList<CommonSession>();
                        tempTime = createTime;
                        mSessionMessagesTreeMap.put(tempTime, groupMessage);
                    }
                    groupMessage.add(messageEntity);
                }
            }
        }
    }

    /**
     * Returns a boundary message whether or not it has a service id. With an empty map it returns
     * a placeholder whose mServiceID is "0" and whose mCreate is Long.MAX_VALUE for pServerSide,
     * otherwise 0. Otherwise it returns the first message of the oldest group for pServerSide, or
     * the last message of the newest group.
     */
    public CommonSession getSessionIgnoreServiceId(boolean pServerSide) {
        CommonSession returnSessionMessage = null;
        int len = mSessionMessagesTreeMap.size();
        if (len <= 0) {
            returnSessionMessage = new CommonSession();
            returnSessionMessage.mCreate = pServerSide ? Long.MAX_VALUE : 0;
            returnSessionMessage.mServiceID = "0";
        } else {
            Long[] time = new Long[len];
            mSessionMessagesTreeMap.keySet().toArray(time);
            if (pServerSide) {
                returnSessionMessage = mSessionMessagesTreeMap.get(time[0]).get(0);
            } else {
                List<CommonSession> tempDirectMessages = mSessionMessagesTreeMap.get(time[len - 1]);
                returnSessionMessage = tempDirectMessages.get(tempDirectMessages.size() - 1);
            }
        }
        return returnSessionMessage;
    }

    /**
     * Returns the first message whose mServiceID is not empty according to Utils.isEmptyString. It
     * scans oldest group forward when pFirst is true, otherwise newest group backward. Returns
     * null for an empty map or when no message has an id.
     */
    public CommonSession getVailSession(boolean pFirst) {
        CommonSession returnDirectMessage, tempSessionMessage;
        List<CommonSession> tempDirectMessages;
        int len = mSessionMessagesTreeMap.size();
        if (len <= 0) {
            return null;
        }
        Long[] time = new Long[len];
        mSessionMessagesTreeMap.keySet().toArray(time);
        if (pFirst) {
            for (int j = 0; j < len; j++) {
                tempDirectMessages = mSessionMessagesTreeMap.get(time[j]);
                for (int i = 0; i < tempDirectMessages.size(); i++) {
                    tempSessionMessage = tempDirectMessages.get(i);
                    if (!Utils.isEmptyString(tempSessionMessage.mServiceID)) {
                        return tempSessionMessage;
                    }
                }
            }
            return null;
        } else {
            for (int j = len - 1; j >= 0; j--) {
                tempDirectMessages = mSessionMessagesTreeMap.get(time[j]);
                for (int i = tempDirectMessages.size() - 1; i >= 0; i--) {
                    tempSessionMessage = tempDirectMessages.get(i);
                    if (!Utils.isEmptyString(tempSessionMessage.mServiceID)) {
                        return tempSessionMessage;
                    }
                }
            }
            returnDirectMessage = null;
        }
        return returnDirectMessage;
    }

    public void setHasMore(boolean pHasMore) {
        bHasMoreOldData = pHasMore;
    }

    public boolean isHasMore() {
        return bHasMoreOldData;
    }

    public void initMsgListData() {
        if (mSessionListBuilderEvent != null) {
            mSessionListBuilderEvent.initMsgListData();
        }
    }

    private void loadNewMsg() {
        if (mSessionListBuilderEvent != null) {
            mSessionListBuilderEvent.loadNewMsg();
        }
    }

    /**
     * Also gated on isHasMore, so once setHasMore(false) is called, neither scroll nor pull loads
     * more.
     */
    private void loadOldMsg() {
        if (mSessionListBuilderEvent != null && isHasMore()) {
            mSessionListBuilderEvent.loadOldMsg();
        }
    }

    /**
     * Subtracts the header rows before comparing with the adapter's last index. For example, with
     * 2 headers and 10 adapter rows, last visible position 11 gives 9, which equals 9 and returns
     * true.
     */
    public boolean isLastItemVisiable() {
        return ((lvSessionListView.getLastVisiblePosition() - lvSessionListView
                .getHeaderViewsCount()) == mSessionAdapter.getCount() - 1);
    }

    /**
     * After 0 ms or 3000 ms on the UI thread, this stops the pull animation and empties the header
     * frame, which clears the loading state. It then either keeps the reading position or simply
     * notifies the adapter.
     */
    public void finishRefresh(boolean pNow, final boolean pLocalOrgPosition) {
        lvSessionListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.setRefreshComplete();
                mHeadFrameLayout.removeAllViews();
                if (pLocalOrgPosition) {
                    updateAndlocalOrgPosition();
                } else {
                    mSessionAdapter.notifyDataSetChanged();
                }
            }
        }, pNow ? 0 : DELETE_REFRESH_TIME);
    }

    /**
     * Integer.MAX_VALUE is used as a target past the last row. pInItem scrolls smoothly; otherwise
     * the list jumps after a 100 ms post.
     */
    public void localBottom(boolean pInItem) {
        mSessionAdapter.notifyDataSetChanged();
        if (pInItem) {
            ListViewUtils.smoothScrollListViewToPostion(lvSessionListView, Integer.MAX_VALUE);
        } else {
            lvSessionListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    lvSessionListView.setSelection(Integer.MAX_VALUE);
                }
            }, 100);
        }

    }

    /**
     * Ends the refresh at once, like finishRefresh with pNow, but moves to the bottom instead of
     * keeping the position.
     */
    public void finishRefreshlocalBottom(boolean pInItem) {
        mPullToRefreshLayout.setRefreshComplete();
        mHeadFrameLayout.removeAllViews();
        localBottom(pInItem);
    }

    /**
     * With pNow the progress bar is hidden (GONE) but still added, so the frame counts as loading
     * without showing a spinner. Nothing starts while a load or pull is already active, so the bar
     * is never added twice. The visibility change applies even when nothing starts.
     */
    public void beginRefresh(boolean pNow) {
        mHeadProgressBar.setVisibility(pNow ? View.GONE : View.VISIBLE);
        if (!isLoadingOldData() && !isPullToRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
            mHeadFrameLayout.addView(mHeadProgressBar);
        }
    }

    public void beginRefresh() {
        beginRefresh(false);
    }

    // Refreshes the adapter and keeps the previously visible item at the same place
    private void updateAndlocalOrgPosition() {
        // Captures the first visible row before the adapter changes so it can be put back at the
        // same pixel offset afterwards.
        int orgFirstP = lvSessionListView.getFirstVisiblePosition();
        boolean inHeader = false;
        int headerViewsCount = lvSessionListView.getHeaderViewsCount();
        // The loading frame is the last header, so a position before headerViewsCount - 1 lies in
        // one of the caller's headers. With a single header that header is the loading frame and
        // is never treated as the anchor.
        if (headerViewsCount > 1) {
            if (orgFirstP < headerViewsCount - 1) {
                inHeader = true;
            }
        } else {
            inHeader = false;
        }

        View view = null;
        if (inHeader) {
            view = mHeaders.get(orgFirstP);
        } else {
            view = lvSessionListView.getChildAt(0);
        }
        // The returned count shifts the anchor by the rows inserted above it.
        int addNum = mSessionAdapter.notifyDataChanged();
        if (view != null) {
            int offset = view.getTop();
            // A row anchor moves down by addNum, plus 1 when it was a header row. For example,
            // with 1 header, first position 0 and addNum 5, it moves to 6; position 3 becomes 8.
            orgFirstP = inHeader ? orgFirstP : orgFirstP + addNum
                    + (orgFirstP < headerViewsCount ? 1 : 0);
            lvSessionListView.setSelectionFromTop(orgFirstP, offset);
        }
    }

    /**
     * Position 0 is the first header whenever headers exist, not the first message.
     */
    public boolean isListViewOnTop() {
        return lvSessionListView.getFirstVisiblePosition() == 0;
    }

    protected void initLayout() {
        initListHeader();
        lvSessionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set on every onScroll and read when scrolling stops; it is true when position 0 is
            // visible.
            boolean refresh = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Older messages load only when the list comes to rest at the top and no old-data
                // load or pull is already running.
                if (refresh && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !isLoadingOldData() && !isPullToRefreshing()) {
                    loadOldMsg();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                refresh = firstVisibleItem == 0 && totalItemCount >= visibleItemCount;
            }
        });
        // Headers are added before setAdapter. The pull layout is looked up in the activity by id,
        // so the activity's layout must contain it, and this object handles its refresh.
        for (View view : mHeaders) {
            lvSessionListView.addHeaderView(view);
        }
        lvSessionListView.setAdapter(mSessionAdapter);
        mPullToRefreshLayout = (PullToRefreshLayout) mActivity
                .findViewById(R.id.session_fagact_pullToRefreshlayout);
        mPullToRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * The worker loop sleeps 30 s and then, unless a load or pull is active, posts loadNewMsg to
     * the UI thread. It repeats until bListener is false. Each call starts another loop sharing
     * the same flag; the success and failure callbacks do nothing.
     */
    public void startListenData() {
        GJBaseTaskPacket<Object> mGJBaseTaskPacket = new GJBaseTaskPacket<Object>(null) {

            @Override
            public void onSuccess(int Id, Object data) {

            }

            @Override
            public void onFail(int Id, Object data, AbsException exception) {

            }

            @Override
            public void doTask(Object data, Context context) throws AbsException {
                while (bListener) {
                    try {
                        // An interrupt is only printed; the loop continues, and only bListener
                        // ends it.
                        Thread.sleep(REFRESH_TIME);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (!isLoadingOldData() && !isPullToRefreshing()) {
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadNewMsg();
                            }
                        });
                    }
                }
            }
        };
        // Set before the task is queued so the loop does not see false and exit at once.
        bListener = true;
        TaskManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(mGJBaseTaskPacket, mActivity);

    }

    private boolean isPullToRefreshing() {
        synchronized (mPullToRefreshLayout) {
            return mPullToRefreshLayout.isRefreshing();
        }
    }

    private boolean isLoadingOldData() {
        synchronized (mHeadFrameLayout) {
            return mHeadFrameLayout.getChildCount() != 0;
        }
    }

    /**
     * Outgoing text message with state 1 and no location (-1, -1). mId is the creation time in
     * milliseconds, so two messages made in the same millisecond share an id. Every factory here
     * ORs in flag 1 plus, for non-text kinds, one kind-specific flag.
     */
    public static CommonSession createDefaultSessionText(String pText, String pThreadId) {
        CommonSession returnMessage = new CommonSession();
        returnMessage.mCreate = (System.currentTimeMillis());
        returnMessage.mText = pText;
        returnMessage.mType = (CommonSession.MessageType.ME);
        returnMessage.mMsgState = 1;
        returnMessage.mId = (String.valueOf(returnMessage.mCreate));
        returnMessage.mThreadID = (pThreadId);
        returnMessage.mAttachmentType |= 1;
        returnMessage.mLat = -1;
        returnMessage.mLon = -1;
        returnMessage.mUnread = false;
        returnMessage.mFeatureName = null;
        return returnMessage;
    }

    /**
     * Photo message flagged 0x10. The single Picture has an empty fileId, the local path as
     * original_pic, a name taken from the path's last segment via File.getName, and content type
     * image/jpeg.
     */
    public static CommonSession createDefaultSessionPhoto(String photoLocalPath, String pThreadId) {
        CommonSession returnMessage = new CommonSession();
        returnMessage.mCreate = (System.currentTimeMillis());
        returnMessage.mText = StatusNewActivity.STATUS_SHARE_PHOTO_DEFAULT_TEXT;
        returnMessage.mType = CommonSession.MessageType.ME;
        returnMessage.mMsgState = 1;
        returnMessage.mId = (String.valueOf(returnMessage.mCreate));
        returnMessage.mThreadID = (pThreadId);
        returnMessage.mAttachmentType |= 0x10;
        returnMessage.mAttachmentType |= 1;
        returnMessage.mLat = (-1.0);
        returnMessage.mLon = (-1.0);
        returnMessage.mUnread = false;
        returnMessage.mFeatureName = (null);
        ArrayList<Picture> lPhotos = new ArrayList<Picture>(1);
        Picture picture = new Picture();
        picture.fileId = "";
        picture.original_pic = photoLocalPath;
        picture.fileName = new File(photoLocalPath).getName();
        picture.contentType = "image/jpeg";

        lPhotos.add(picture);
        returnMessage.mPhotos = lPhotos;
        return returnMessage;
    }

    /**
     * Voice message flagged 2. The attachment's URL comes from thubmPath, with voiceName as file
     * name and millisecond as file time; originalUrl is not stored.
     */
    public static CommonSession createDefaultSessionVoice(String originalUrl, String voiceName,
            String thubmPath, long millisecond, String pThreadId) {
        CommonSession returnMessage = new CommonSession();
        returnMessage.mCreate = (System.currentTimeMillis());
        returnMessage.mText = StatusNewActivity.STATUS_SHARE_VOICE_DEFAULT_TEXT;
        returnMessage.mType = (CommonSession.MessageType.ME);
        returnMessage.mMsgState = 1;
        returnMessage.mId = (String.valueOf(returnMessage.mCreate));
        returnMessage.mThreadID = (pThreadId);
        returnMessage.mAttachmentType |= 1;
        returnMessage.mAttachmentType |= 2;
        returnMessage.mLat = (-1.0);
        returnMessage.mLon = (-1.0);
        returnMessage.mUnread = false;
        returnMessage.mFeatureName = (null);
        ArrayList<Attachment> lAttachments = new ArrayList<Attachment>(1);
        Attachment attachment = new Attachment();
        attachment.setFileId("");
        attachment.setUrl(thubmPath);
        attachment.setFileName(voiceName);
        attachment.setFileTime(millisecond);
        lAttachments.add(attachment);
        returnMessage.mAttachments = lAttachments;
        return returnMessage;
    }

    /**
     * Location message flagged 0x20. It stores the given feature name and coordinates and sets no
     * attachment list.
     */
    public static CommonSession createDefaultSessionLocation(String pFeatureName, double pLatitude,
            double pLongitude, String pThreadId) {
        CommonSession returnMessage = new CommonSession();
        returnMessage.mCreate = (System.currentTimeMillis());
        returnMessage.mText = StatusNewActivity.STATUS_SHARE_LOCATION_DEFAULT_TEXT;
        returnMessage.mType = (CommonSession.MessageType.ME);
        returnMessage.mMsgState = 1;
        returnMessage.mId = (String.valueOf(returnMessage.mCreate));
        returnMessage.mThreadID = (pThreadId);
        returnMessage.mFeatureName = (pFeatureName);
        returnMessage.mLat = (pLatitude);
        returnMessage.mLon = (pLongitude);
        returnMessage.mUnread = false;
        returnMessage.mAttachmentType |= 1;
        returnMessage.mAttachmentType |= 0x20;
        return returnMessage;
    }

    /**
     * Video message flagged 8. One attachment holds videoUrl as URL and thubmPath as thumbnail
     * URL.
     */
    public static CommonSession createDefaultSessionVideo(String videoUrl, String thubmPath,
            String pThreadId) {
        CommonSession returnMessage = new CommonSession();
        returnMessage.mCreate = (System.currentTimeMillis());
        returnMessage.mText = StatusNewActivity.STATUS_SHARE_VIDEO_DEFAULT_TEXT;
        returnMessage.mType = (CommonSession.MessageType.ME);
        returnMessage.mMsgState = 1;
        returnMessage.mId = (String.valueOf(returnMessage.mCreate));
        returnMessage.mThreadID = (pThreadId);
        returnMessage.mAttachmentType |= 1;
        returnMessage.mAttachmentType |= 8;
        returnMessage.mLat = (-1.0);
        returnMessage.mLon = (-1.0);
        returnMessage.mUnread = false;
        returnMessage.mFeatureName = (null);
        ArrayList<Attachment> lAttachments = new ArrayList<Attachment>(1);
        Attachment attachment = new Attachment();
        attachment.setFileId("");
        attachment.setUrl(videoUrl);
        attachment.setThumbUrl(thubmPath);
        lAttachments.add(attachment);
        returnMessage.mAttachments = lAttachments;
        return returnMessage;
    }

    /**
     * On a pull gesture, unless an old-data load is already running, this stops the pull animation
     * at once and requests older messages, subject to isHasMore.
     */
    @Override
    public void onRefresh() {
        if (!isLoadingOldData()) {
            mPullToRefreshLayout.setRefreshComplete();
            loadOldMsg();
        }
    }
}
