/*
 * Shows a scrolling list of status posts for either one timeline category or one group, read from
 * a local database cursor that a loader keeps current. Network requests never feed the adapter
 * directly: they write rows into the database, and the loader then delivers a new cursor to
 * onLoadFinished, which records the newest and oldest markers used for the next request. A
 * pull-to-refresh, a repeated tab tap or an empty cache starts loadFirstPage, while scrolling near
 * the bottom starts loadNextPage, and both build a Paging and go through loadData. After a
 * first-page load in category mode, prepareToGetCounts reads one page of cached statuses and
 * loadCounts fetches their counters and writes them back. On resume the fragment also binds an
 * external office service and hands the binder proxy to the adapter.
 */
package com.melvenix.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.wps.moffice.demo.client.MOfficeClientService;
import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.GroupStatusDataHelper;
import com.melvenix.android.dao.StatusDataHelper;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.StatusCount;
import com.melvenix.android.event.UnreadChangedEvent;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.TimelineActivity;
import com.melvenix.android.ui.adapter.ListViewUtils;
import com.melvenix.android.ui.adapter.TimelineAdapter;
import com.melvenix.android.ui.crouton.Configuration;
import com.melvenix.android.ui.crouton.Crouton;
import com.melvenix.android.ui.crouton.Style;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

import java.util.List;

import org.json.JSONArray;

import util.Util;

/**
 * The lint suppression covers the private constructor; a fragment the system recreates is built
 * through the public no-argument constructor, so every setting must also travel in the arguments
 * bundle that parseArgument reads back.
 */
@SuppressLint("ValidFragment")
public class TimeLineFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private final String tag = "TimeLineFragment";

    public static final String TIMELINE_CATEGORY = "TIMELINE_CATEGORY";
    public static final String TIMELINE_IFNEEDREFRESH = "TIMELINE_IFNEEDREFRESH";
    /**
     * Only the group variant of newInstance writes this key, and parseArgument reads it only when
     * present.
     */
    private static final String TIMELINE_GROUPID = "TIMELINE_GROUPID";

    /**
     * A non-empty group id switches the fragment into group mode: GroupStatusDataHelper, no search
     * header, the "updatetime" column as the paging marker and the group request in loadData.
     */
    private String mGroupId = null;
    /**
     * When true, the first cursor delivery triggers one top refresh through onShowRepeat;
     * ifHasRefresh is then set so later deliveries do not repeat it.
     */
    private boolean ifNeedRefresh = false;
    private boolean ifHasRefresh = false;
    private ListView mListView;
    private AbstractDataHelper<Status> mDataHelper;
    private TimelineAdapter mTimelineAdapter;
    private PullToRefreshLayout mPullToRefreshLayout;
    private StatusCategory mCategory;
    private HttpManager httpManager;
    /**
     * Newest id the data helper reports from the network; while empty, loadFirstPage requests a
     * plain page 1 instead of a since-request.
     */
    private String mTopStatusId = "";
    /**
     * Marker for the next older page, taken from the last cursor row and, in category mode, also
     * from the last status of a non-empty next-page response.
     */
    private String mEndStatusId = "";
    /**
     * Used only by the hot timeline, which pages by number; holds the page the next
     * loadHotNextPage call requests.
     */
    private int mCurrentPage = 1;
    /**
     * Defaults to 50 and drops to 20 for the hot and bulletin categories; it is also the row
     * budget when trimming the table and, halved, the minimum adapter count that allows scroll
     * paging.
     */
    private int PAGESIZE = 50;

    private LoadingFooter mLoadingFooter;
    private View nodataView = null;
    private TextView txtSearch;

    /**
     * Makes the cache-only counts read in onLoadFinished happen once, on the first non-empty
     * cursor.
     */
    private boolean isFirstLoadDB = true;

    public TimeLineFragment() {

    }

    /**
     * Sets the fields directly, but the same values are in the bundle, so parseArgument later
     * assigns them again.
     */
    private TimeLineFragment(String groupId, boolean ifNeedRefresh) {
        mGroupId = groupId;
        this.ifNeedRefresh = ifNeedRefresh;
    }

    /**
     * Same as the two-argument variant with no forced refresh.
     */
    public static TimeLineFragment newInstance(StatusCategory category) {
        return newInstance(category, false);
    }

    /**
     * The category travels as its enum name and is turned back with valueOf; the public and
     * friends timelines also store themselves in UserPrefs as the current timeline when the
     * fragment is created, not when it is shown.
     */
    public static TimeLineFragment newInstance(StatusCategory category, boolean ifNeedRefresh) {
        TimeLineFragment fragment = new TimeLineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TIMELINE_CATEGORY, category.name());
        bundle.putBoolean(TIMELINE_IFNEEDREFRESH, ifNeedRefresh);
        fragment.setArguments(bundle);
        if (category.equals(StatusCategory.publicTimeline) || category.equals(StatusCategory.friendsTimeline)) {
            //保存当前页面
            UserPrefs.setCurrentTimeline(category.name());
        }
        return fragment;
    }

    /**
     * No category is stored here, so mCategory stays null in group mode and the 20-row page size
     * never applies.
     */
    public static TimeLineFragment newInstance(String groupId, boolean ifNeedRefresh) {
        TimeLineFragment fragment = new TimeLineFragment(groupId, ifNeedRefresh);
        Bundle bundle = new Bundle();
        bundle.putBoolean(TIMELINE_IFNEEDREFRESH, ifNeedRefresh);
        bundle.putString(TIMELINE_GROUPID, groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host must be TimelineActivity, or the cast throws; the title bar's right button is
     * routed to this fragment's onClick, which opens the composer.
     */
    @Override
    public void onShowInParentActivity(Activity activity) {
        TimelineActivity parent = (TimelineActivity) activity;
        TitleBar titleBar = parent.getTitleBar();
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_common_btn_eidt);
        titleBar.setTopRightClickListener(this);
    }

    /**
     * Scrolls to the top and starts a top refresh unless one is already running; the null check
     * covers calls made before onCreateView has run.
     */
    @Override
    public void onShowRepeat(Activity activity) {
        ListViewUtils.smoothScrollListViewToPostion(mListView);
        if (mPullToRefreshLayout != null && !mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
            loadFirstPage(true);
        }
    }

    @Override
    public PullToRefreshLayout getPullToRefreshLayout() {
        return mPullToRefreshLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding is attempted only while not bound and only when the enterprise office app is
        // installed; the client service is started first.
        if (!isBind && Util.isInstallEnterpriseWps()) {
            Intent intent = new Intent(getActivity(),
                    MOfficeClientService.class);
            getActivity().startService(intent);
            bindOfficeService();
        }
    }

    /**
     * Binds by action name; from Lollipop on, binding with an implicit intent throws, so a package
     * is set on those versions. isBind is not set here but in the connection callback.
     */
    private boolean bindOfficeService() {
        Intent intent = new Intent();
        intent.setAction("cn.wps.moffice.service.ProOfficeService");
        intent.putExtra("DisplayView", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setPackage("com.kingsoft.moffice_pro");
        }
        boolean ret = getActivity().bindService(intent, connection,
                Context.BIND_AUTO_CREATE);
        if (!ret) {
            getActivity().unbindService(connection);
        }
        return ret;
    }

    /**
     * Set and cleared only by the connection callbacks; onCreateView passes it to a new adapter
     * when the service connected before the view existed.
     */
    private OfficeService mService;
    /**
     * True between onServiceConnected and onServiceDisconnected; onDestroyView unbinds only when
     * it is set.
     */
    boolean isBind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        httpManager = HttpManager.getInstance();
        View contentView = inflater.inflate(R.layout.status_timeline, container, false);
        mListView = (ListView) contentView.findViewById(R.id.listView);

        // Must run before the helper is chosen, because mGroupId, mCategory and PAGESIZE come from
        // the arguments.
        parseArgument();

        // Category mode needs an empty group id and a category; every other combination takes the
        // group helper.
        if (!StringUtils.hasText(mGroupId) && null != mCategory) {
            mDataHelper = new StatusDataHelper(
                    MelvenixApplication.getContext(), mCategory);
        } else {
            mDataHelper = new GroupStatusDataHelper(
                    MelvenixApplication.getContext(), mGroupId);
        }

        nodataView = contentView.findViewById(R.id.fag_nodata_view);
        nodataView.setVisibility(View.GONE);

        // The adapter reads rows through the same data helper that loadData writes to, and the
        // group flag changes how items are shown.
        mTimelineAdapter = new TimelineAdapter(getActivity(), mDataHelper);
        mTimelineAdapter.setIfInGroup(StringUtils.hasText(mGroupId));
        if (mService != null) {
            mTimelineAdapter.setOfficeService(mService);
        }
        mLoadingFooter = new LoadingFooter(getActivity());

        // This empty header is always added, so item positions are always shifted by at least one.
        View headNullView = inflater.inflate(
                R.layout.fag_timeline_item_null_header, null);
        mListView.addHeaderView(headNullView);

        View searchWeiboView = inflater.inflate(
                R.layout.colleague_search_static_header, null);

        int paddingTop = mActivity.getResources().getDimensionPixelSize(
                R.dimen.timeline_item_margin_vertical);
        searchWeiboView.setPadding(0, 0, 0, 0);
        txtSearch = (TextView) searchWeiboView.findViewById(R.id.txtSearchedit);
        txtSearch.setHint(getString(R.string.search_btn));
        // Tapping the search header opens SearchFragment and logs a tracking event.
        searchWeiboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.gotoActivityNotFinish(mActivity,
                        SearchFragment.class);
                TrackUtil.traceEvent(mActivity, "menu_search");
            }
        });

        // The search header exists only in category mode, so the header count is two there and one
        // in group mode.
        if (!StringUtils.hasText(mGroupId) && null != mCategory) {
            mListView.addHeaderView(searchWeiboView);
        }

        // Headers and footer are added before setAdapter, which older platform versions require.
        mListView.addFooterView(mLoadingFooter.getView());

        mListView.setAdapter(mTimelineAdapter);

        // Loader id 0 with no arguments; onCreateLoader returns the helper's cursor loader, and
        // every change it reports arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        // 刷新
        mPullToRefreshLayout = (PullToRefreshLayout) contentView
                .findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The list position counts the headers: in category mode the first status sits at
                // position 2, and 2 minus 2 headers gives adapter index 0.
                Status item = (Status) mTimelineAdapter.getItem(position
                        - mListView.getHeaderViewsCount());
                // Only statuses with isCanOperator open the detail screen, which also receives the
                // data helper.
                if (item.isCanOperator()) {
                    ActivityIntentTools.gotoTimelineBodyActivity(
                            getActivity(), item, 0, mDataHelper);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Paging needs the network, a footer that is neither Loading nor TheEnd, no refresh
            // running, the last row in view, rows besides headers and footer, and at least half a
            // page in the adapter. With PAGESIZE 50 and 30 statuses in category mode,
            // totalItemCount is 33 (2 headers, 30 rows, footer); at first 20 plus 13 visible it
            // reaches 33, and 30 is at least 25, so the next page loads. With 20 statuses, 20 < 25
            // and nothing loads.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (RuntimeConfig.isNetworkAvailable()) {
                    if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                        // 正在加载或已到末尾，不再加载下一页
                    } else if (!mPullToRefreshLayout.isRefreshing() && ((firstVisibleItem + visibleItemCount) >= totalItemCount) && totalItemCount != 0 && totalItemCount != (mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) && mTimelineAdapter.getCount() >= PAGESIZE / 2) {
                        loadNextPage(mEndStatusId);
                    }
                }
            }
        });

        return contentView;
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Missing arguments leave the forced refresh off.
            ifNeedRefresh = bundle.getBoolean(TIMELINE_IFNEEDREFRESH, false);
            if (bundle.containsKey(TIMELINE_GROUPID)) {
                mGroupId = bundle.getString(TIMELINE_GROUPID);
            }
            if (null != bundle.getString(TIMELINE_CATEGORY)) {
                // valueOf throws IllegalArgumentException for a name that is not a StatusCategory
                // constant.
                mCategory = StatusCategory.valueOf(bundle
                        .getString(TIMELINE_CATEGORY));
                if (StatusCategory.hotsTimeline.equals(mCategory) || StatusCategory.bulletinTimeline.equals(mCategory)) {
                    PAGESIZE = 20;
                }
            }
        }
    }

    /**
     * id and args are ignored because the fragment starts only one loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        DebugTool.info(tag, "onLoadFinished");

        if (null != data) {
            // changeCursor also closes the previous cursor.
            mTimelineAdapter.changeCursor(data);
            if (data.getCount() > 0) {
                nodataView.setVisibility(View.GONE);
                mPullToRefreshLayout.setVisibility(View.VISIBLE);
                if (!StringUtils.hasText(mGroupId)) {
                    mTopStatusId = ((StatusDataHelper) mDataHelper)
                            .getNetWorkTopStatusId();
                } else {
                    mTopStatusId = ((GroupStatusDataHelper) mDataHelper)
                            .getNetWorkTopStatusId();
                }
                // The last row is the oldest one shown; group mode pages by its update time
                // instead of its id.
                if (data.moveToLast()) {
                    if (!StringUtils.hasText(mGroupId)) {
                        mEndStatusId = data.getString(data
                                .getColumnIndex("id"));
                    } else {
                        mEndStatusId = data.getString(data
                                .getColumnIndex("updatetime"));
                    }
                    DebugTool.info(tag, "mEndStatusId:" + mEndStatusId);
                }

                // A cached hot timeline counts page 1 as already loaded, so the next page
                // requested is 2.
                if (!StringUtils.hasText(mGroupId) && StatusCategory.hotsTimeline.equals(mCategory) && mCurrentPage == 1) {
                    mCurrentPage++;
                }
            }

            // The forced refresh happens once; toggling ifHasRefresh from false makes it true for
            // good.
            if (!ifHasRefresh && ifNeedRefresh) {
                DebugTool.info(tag, "onShowRepeat");
                ifHasRefresh = !ifHasRefresh;
                onShowRepeat(getActivity());
            } else {
                // An empty cursor, or the auto-load preference, starts a first-page fetch marked
                // as not from the top, so loadData appends instead of trimming.
                if (data.getCount() == 0 || UserPrefs.isDefaultAutoLoadNew()) {
                    DebugTool.info(tag, "UserPrefs.isDefaultAutoLoadNew()");
                    nodataView.setVisibility(View.VISIBLE);
                    loadFirstPage(false);

                }

                DebugTool.info(tag, "onLoadFinished.getCount == " + data.getCount());
                // Reads the cached page for counters without a network request;
                // prepareToGetCounts(true) after refreshes is what fetches them.
                if (isFirstLoadDB&&data.getCount()>0) {
                    isFirstLoadDB=false;
                    prepareToGetCounts(false);
                }
            }
        }
    }

    /**
     * Drops the adapter's cursor so it no longer uses a cursor the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mTimelineAdapter.changeCursor(null);
    }

    /**
     * The helper is copied into a final local so the background task writes through the same
     * helper that started the request. Category mode relies on mCategory being one of the four
     * handled values.
     */
    private void loadData(Paging paging, final boolean isRefreshFromTop) {
        final AbstractDataHelper<Status> dataHelper = mDataHelper;
        HttpClientKDCommonGetPacket p = null;
        if (!StringUtils.hasText(mGroupId)) {
            if (mCategory.equals(StatusCategory.publicTimeline)) {
                p = StatusBusinessPacket.publicTimeline(paging);
            } else if (mCategory.equals(StatusCategory.bulletinTimeline)) {
                p = StatusBusinessPacket.noticeTimeline(paging);
            } else if (mCategory.equals(StatusCategory.friendsTimeline)) {
                p = StatusBusinessPacket.friendsTimeline(paging);
            } else if (mCategory.equals(StatusCategory.hotsTimeline)) {
                p = StatusBusinessPacket.HotTimeline(paging);
            }
        } else {
            p = StatusBusinessPacket.groupFriendsTimeline(mGroupId, paging);
        }

        httpManager.getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                        JSONArray deleteJa_ = null;
                        JSONArray ja_;
                        // The body is either a plain array, or an object carrying the statuses
                        // under "data" and deleted ones under "delData"; only the object form can
                        // carry deletions.
                        if (packet.mJsonArray != null) {
                            ja_ = packet.mJsonArray;
                        } else {
                            ja_ = packet.mJsonObject.optJSONArray("data");
                            deleteJa_ = packet.mJsonObject.optJSONArray("delData");
                        }
                        final JSONArray ja = ja_;
                        final JSONArray deleteJa = deleteJa_;
                        DebugTool.info(tag, ja != null ? ja.toString()
                                : "ja==null");

                        // Parsing and database writes run in the background; onPostExecute then
                        // updates the views on the main thread.
                        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Integer>() {
                            @Override
                            protected Integer doInBackground(Object... params) {
                                // 解析列表数据

                                List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status.listFromJson(ja);

                                // 删除数据
                                if (dataHelper instanceof StatusDataHelper) {
                                    ((StatusDataHelper) dataHelper).deleteStatus(deleteJa);
                                }

                                // A top refresh trims the table before writing: the hot timeline
                                // always clears everything, a response of PAGESIZE or more also
                                // clears everything, and otherwise deleteMore gets PAGESIZE minus
                                // the received count, e.g. 50 - 12 = 38.
                                if (isRefreshFromTop) {
                                    // 热门广播从顶部刷新的时候，删除全部数据
                                    if (!StringUtils.hasText(mGroupId) && StatusCategory.hotsTimeline.equals(mCategory)) {
                                        dataHelper.deleteAll();
                                    }
                                    if (PAGESIZE <= ss.size()) {
                                        dataHelper.deleteAll();
                                    } else {
                                        dataHelper.deleteMore(PAGESIZE - ss.size());
                                    }
                                    // 加入数据库
                                    if (!StringUtils.hasText(mGroupId)) {
                                        // Category mode inserts rows while group mode writes them
                                        // with bulkUpdate; the new-status counter is then reset.
                                        dataHelper.bulkInsert(ss);
                                    } else {
                                        ((GroupStatusDataHelper) dataHelper)
                                                .bulkUpdate(ss);
                                    }
                                    // 重置
                                    RuntimeConfig.getCount().setNew_status(0);
                                } else {
                                    // A next-page response only appends, and an empty one writes
                                    // nothing.
                                    if (ss.size() > 0) {
                                        dataHelper.bulkInsert(ss);
                                        if (!StringUtils.hasText(mGroupId)) {
                                            mEndStatusId = ss.get(
                                                    ss.size() - 1).getId();
                                        }
                                    }
                                }
                                // The number of parsed statuses decides the footer state, the
                                // notice and the empty view.
                                return ss.size();
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                DebugTool.info(tag, "loadData onPostExecute == " + result);
                                int currentBackCount = result;
                                // The hot page counter advances only on a non-empty page, so an
                                // empty page is requested again under the same number.
                                if (!StringUtils.hasText(mGroupId) && StatusCategory.hotsTimeline.equals(mCategory)) {
                                    // 热门广播基于页码加载
                                    if (currentBackCount > 0) {
                                        mCurrentPage++;
                                    }

                                    DebugTool.info(tag, "currentBackCount == " + currentBackCount);
                                    mPullToRefreshLayout.setRefreshComplete();
                                }

                                // After a top refresh the matching unread counter drops to zero
                                // and an UnreadChangedEvent carries the shared counts to
                                // listeners.
                                if (isRefreshFromTop) {
                                    if (null != mCategory) {
                                        if (mCategory
                                                .equals(StatusCategory.friendsTimeline)) {
                                            RuntimeConfig.getCount()
                                                    .setFriends_statuses(0);
                                        } else if (mCategory
                                                .equals(StatusCategory.publicTimeline)) {
                                            RuntimeConfig.getCount()
                                                    .setPublic_statuses(0);
                                        }
                                        BusProvider
                                                .post(new UnreadChangedEvent(
                                                        RuntimeConfig
                                                                .getCount()));
                                    }

                                    mPullToRefreshLayout.setRefreshComplete();
                                    hideLoadingFooter();
                                    // 提示
                                    if (result > 0) {
                                        if (null != mCategory) {
                                            // 热门广播和公告不提示请求到新数据
                                            if (!mCategory
                                                    .equals(StatusCategory.hotsTimeline)
                                                    && !mCategory
                                                    .equals(StatusCategory.bulletinTimeline)) {
                                                showCrouton(AndroidUtils
                                                        .s(R.string.timeline_get_new_status,
                                                                result));
                                            }
                                        } else {
                                            showCrouton(AndroidUtils
                                                    .s(R.string.timeline_get_new_status,
                                                            result));
                                        }
                                    }
                                } else {
                                    // An empty next page sets the footer to TheEnd, which stops
                                    // scroll paging until loadFirstPage sets it back to Idle.
                                    if (result > 0) {
                                        hideLoadingFooter();
                                    } else {
                                        mLoadingFooter
                                                .setState(LoadingFooter.State.TheEnd);
                                        hidePullToRefresh();
                                    }
                                }

                                // The empty view replaces the list only when nothing arrived and
                                // the adapter is still empty, and only while the fragment is
                                // attached.
                                if (result == 0
                                        && mTimelineAdapter.getCount() == 0
                                        && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nodataView
                                                    .setVisibility(View.VISIBLE);
                                            mPullToRefreshLayout
                                                    .setVisibility(View.GONE);
                                        }
                                    });
                                }
                                // isFromRefresh is set by loadFirstPage and cleared by
                                // loadNextPage, so counters are refetched only after a first-page
                                // load in category mode.
                                if (isFromRefresh && !StringUtils.hasText(mGroupId)) {
                                    isFromRefresh=false;
                                    prepareToGetCounts(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                        ToastUtils.showMessage(MelvenixApplication.getContext(),
                                R.string.refresh_list_failed);
                        if (isRefreshFromTop) {
                            mPullToRefreshLayout.setRefreshComplete();
                        }
                        hideLoadingFooter();

                        if (mTimelineAdapter.getCount() == 0) {
                            nodataView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isBind) {
            getActivity().unbindService(connection);
        }
    }

    /**
     * run reads the first PAGESIZE cached statuses into pageStatusList; success then calls
     * loadCounts only when ifNeedHttp is true and at least one status was read, so the cache-only
     * call just fills the list.
     */
    private void prepareToGetCounts(final boolean ifNeedHttp) {
        DebugTool.info(tag, "prepareToGetCounts =ifNeedHttp= " + this.toString());
        DebugTool.info(tag, "prepareToGetCounts =ifNeedHttp= " + ifNeedHttp);
        TaskManager.runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<Object>() {
                    @Override
                    public void success(Object data) {
                        if (ifNeedHttp&&null!=pageStatusList&&pageStatusList.size()>0) {
                            loadCounts();
                        }
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        long t1 = System.currentTimeMillis();
                        pageStatusList = ((StatusDataHelper) mDataHelper)
                                .getListStatus(PAGESIZE);
                        long t2 = System.currentTimeMillis();
                        DebugTool.info(tag, "getListStatus耗时(ms) == "
                                + (t2 - t1));
                    }

                    @Override
                    public void fail(Object data, AbsException exception) {
                    }
                });
    }

    /**
     * Returns the footer to Idle with a 3000 argument and also ends the refresh indicator.
     */
    private void hideLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
        hidePullToRefresh();
    }

    /**
     * Calls setRefreshing(false) only when a refresh is shown.
     */
    private void hidePullToRefresh() {
        if (mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shared by prepareToGetCounts, which replaces it, and loadCounts, which updates its entries
     * and writes them back.
     */
    private List<Status> pageStatusList = null;

    private boolean isFromRefresh = false;

    /**
     * Always shows the indicator and resets the footer to Idle, which also clears TheEnd. With a
     * known top id, the hot timeline restarts at page 1 and the others ask for rows since that id;
     * without one, page 1 is loaded and the unread count is reset and broadcast.
     */
    private void loadFirstPage(boolean isRefreshFromTop) {
        isFromRefresh = true;
        if (!mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
        }

        mLoadingFooter.setState(LoadingFooter.State.Idle);
        if (StringUtils.hasText(mTopStatusId)) {
            if (StatusCategory.hotsTimeline.equals(mCategory)) {
                // 热门广播从第一页重新加载
                loadHotfirstPage(isRefreshFromTop);
            } else {
                loadSince(mTopStatusId, isRefreshFromTop);
            }
        } else {
            Paging paging = new Paging(1, PAGESIZE);
            loadData(paging, isRefreshFromTop);
            // 重置
            RuntimeConfig.getCount().setNew_status(0);
            BusProvider.post(new UnreadChangedEvent(RuntimeConfig.getCount()));
        }
    }

    /**
     * Requests page 1 with the given id as the since value.
     */
    private void loadSince(String sinceId, boolean isRefreshFromTop) {
        Paging paging = new Paging(1, PAGESIZE, sinceId);
        loadData(paging, isRefreshFromTop);
    }

    /**
     * Sets the footer to Loading, which blocks more scroll requests until the response is handled.
     * Paging passes an empty since value and lastId as the fourth argument.
     */
    private void loadNextPage(String lastId) {
        isFromRefresh = false;
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        if (!StringUtils.hasText(mGroupId) && StatusCategory.hotsTimeline.equals(mCategory)) {
            // 热门广播的加载逻辑
            loadHotNextPage(false);
        } else {
            Paging paging = new Paging(1, PAGESIZE, "", lastId);
            loadData(paging, false);
        }
    }

    /**
     * Resets to page 1; a non-empty response then moves mCurrentPage to 2.
     */
    private void loadHotfirstPage(boolean isRefreshFromTop) {
        mCurrentPage = 1;
        Paging paging = new Paging(mCurrentPage, PAGESIZE);
        loadData(paging, isRefreshFromTop);
    }

    /**
     * Requests mCurrentPage as it stands, because onPostExecute advances it only after a non-empty
     * page.
     */
    private void loadHotNextPage(boolean isRefreshFromTop) {
        Paging paging = new Paging(mCurrentPage, PAGESIZE);
        loadData(paging, isRefreshFromTop);
    }

    /**
     * Called by the pull gesture and always treated as a top refresh.
     */
    @Override
    public void onRefresh() {
        loadFirstPage(true);
    }

    /**
     * Handles the title bar's right button, registered in onShowInParentActivity, and opens the
     * composer.
     */
    @Override
    public void onClick(View v) {
        Intent i = new Intent(getActivity(), StatusNewActivity.class);
        startActivity(i);
    }

    private void showCrouton(String croutonText) {
        int croutonDuration = 700;
        // ARGB color with alpha 0xC0, a black at about 75 percent opacity; the text shadow is
        // switched off.
        int bgColor = 0xC0000000;
        Style croutonStyle = new Style.Builder()
                .setBackgroundColorValue(bgColor).setTextShadowDx(0)
                .setTextShadowDy(0).setTextShadowRadius(0).build();

        Configuration croutonConfiguration = new Configuration.Builder()
                .setDuration(croutonDuration).build();

        Activity act = getActivity();
        // The notice is skipped when the fragment is no longer attached.
        if (act != null) {
            Crouton crouton = Crouton.makeText(act, croutonText, croutonStyle);
            crouton.setConfiguration(croutonConfiguration).show();
        }
    }

    /**
     * Joins ids with commas and cuts the trailing one: ids 11, 12 and 13 give "11,12,13", and an
     * empty list gives null.
     */
    private String getCountIds(List<Status> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).id);
            sb.append(",");
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : null;
    }

    /**
     * Counts are matched to statuses by index, up to the shorter list, so the response must follow
     * the order of the requested ids. The matching runs in the background, then the adapter is
     * refreshed and a second task writes the updated list back with updateAll.
     */
    private void loadCounts() {
        if (null != pageStatusList) {
            String ids = getCountIds(pageStatusList);
            DebugTool.info(tag, "loadCounts == " + ids);
            HttpClientKDCommonGetPacket p = StatusBusinessPacket.getCounts(ids);
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(),
                    new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                        @Override
                        public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                            // This handler reads only the array form of the body.
                            final JSONArray ja = packet.mJsonArray;
                            DebugTool.info(tag, "loadCounts onSuccess == " + ja.toString());
                            TaskManager.runInConcurrentTaskManager(ja,
                                    new TaskManager.TaskRunnable<JSONArray>() {
                                        @Override
                                        public void success(JSONArray data) {
                                            mTimelineAdapter.notifyDataSetChanged();
                                            TaskManager.runInConcurrentTaskManager(ja,
                                                    new TaskManager.TaskRunnable<JSONArray>() {
                                                        @Override
                                                        public void success(JSONArray data) {
                                                        }

                                                        @Override
                                                        public void run(
                                                                JSONArray data)
                                                                throws AbsException {
                                                            long t1 = System
                                                                    .currentTimeMillis();
                                                            ((StatusDataHelper) mDataHelper)
                                                                    .updateAll(pageStatusList);
                                                            long t2 = System
                                                                    .currentTimeMillis();
                                                            DebugTool
                                                                    .info(tag,
                                                                            "updateAll耗时(ms) == "
                                                                                    + (t2 - t1));
                                                        }

                                                        @Override
                                                        public void fail(
                                                                JSONArray data,
                                                                AbsException exception) {
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void run(JSONArray data) throws AbsException {
                                            List<StatusCount> listStatusCounts = StatusCount.listStatusCounts(data);
                                            if (null != listStatusCounts && listStatusCounts.size() > 0) {
                                                for (int i = 0; i < listStatusCounts.size() && i < pageStatusList.size(); i++) {
                                                    Status status = pageStatusList.get(i);
                                                    status.updateCounts(listStatusCounts.get(i));
                                                    pageStatusList.set(i, status);
                                                }
                                            }
                                        }

                                        @Override
                                        public void fail(JSONArray data, AbsException exception) {
                                        }
                                    });
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                            DebugTool.info(tag, "loadCounts onFail == ");
                        }
                    });
        }
    }

    /**
     * On connect, the binder is turned into an OfficeService proxy and handed to the adapter, and
     * the list is redrawn on the UI thread if the fragment is attached; on disconnect the proxy
     * and the bound flag are cleared.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            isBind = true;
            mService = OfficeService.Stub.asInterface(service);
            if (mTimelineAdapter != null) {
                mTimelineAdapter.setOfficeService(mService);

                Activity act = getActivity();
                if (act == null) {
                    return;
                }
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTimelineAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            isBind = false;
        }
    };
}
