/*
 * Shows one inbox category (inbox, mention or comment) as a list fed from a local database through
 * a cursor loader; network results are written into that database. The category comes from the
 * fragment arguments set by newInstance, and onCreateView builds the data helper for it.
 * onViewCreated then sets up the list and starts the loader, and onActivityCreated starts the
 * first refresh and installs the listeners. loadData asks the server for items relative to
 * max_time, stores them on a background task, and sets the footer from the page size. max_time is
 * shared: each successful load moves it, and so does every non-empty cursor the loader delivers.
 */
package com.melvenix.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.InboxDataHelper;
import com.melvenix.android.data.InboxCategory;
import com.melvenix.android.domain.Inbox;
import com.melvenix.android.domain.InboxMessage;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.InBoxAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class InboxFragment extends KDBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "InboxFragment";
    private InboxDataHelper inboxDataHelper;

    private InboxCategory mCategory;
    private PullToRefreshLayout mPullToRefreshLayout;
    private LoadingFooter mLoadingFooter;

    private InBoxAdapter inboxAdapter;
    private ListView inboxListView = null;
    private View nodataView = null;

    private HttpManager mHttpManager;
    private Context mContext;
    /**
     * Request modes for loadData: 0 replaces the cached rows with the newest items, 1 adds further
     * items.
     */
    private final int GET_REFRRSH_STATE = 0;
    private final int GET_MORE_STATE = 1;
    private HttpClientKDCommonGetPacket recentPacket;
    /**
     * Time position for requests; it starts at 1 and is later set from getUpdateTime().getTime()
     * of received or stored items.
     */
    private long max_time = 1;
    /**
     * Last parsed response, kept so onStop can mark its unread messages as read.
     */
    private Inbox mInbox;

    public static final String INBOX_CATEGORY = "INBOX_CATEGORY";

    /**
     * The category travels as its enum name in the arguments, so it survives re-creation through
     * the public no-argument constructor.
     */
    public static InboxFragment newInstance(InboxCategory category) {
        InboxFragment fragment = new InboxFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INBOX_CATEGORY, category.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        // Without the argument mCategory stays null: loadData sends an empty status filter and the
        // helper is built with null.
        if (bundle.getString(INBOX_CATEGORY) != null)
            mCategory = InboxCategory.valueOf(bundle.getString(INBOX_CATEGORY));
    }

    public InboxFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();

        mHttpManager = HttpManager.getInstance();

        View view = inflater.inflate(R.layout.inbox_fragment, container, false);

        parseArgument();

        // Built here because initLoader in onViewCreated calls onCreateLoader, which needs this
        // helper.
        inboxDataHelper = new InboxDataHelper(mContext, mCategory);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingFooter = new LoadingFooter(mContext);

        inboxListView = (ListView) view.findViewById(R.id.inbox_listView);

        View headNullView = LayoutInflater.from(mContext).inflate(
                R.layout.fag_timeline_item_null_header, null);
        // One header is added, so click positions are shifted by getHeaderViewsCount before
        // reading the adapter.
        inboxListView.addHeaderView(headNullView);

        inboxListView.addFooterView(mLoadingFooter.getView());

        inboxAdapter = new InBoxAdapter(getActivity(), mCategory);
        inboxListView.setAdapter(inboxAdapter);

        // The adapter gets rows only through this loader's callbacks; loadData never hands data to
        // it directly.
        getLoaderManager().initLoader(0, null, this);

        nodataView = view.findViewById(R.id.fag_nodata_view);
        nodataView.setVisibility(View.GONE);
        mPullToRefreshLayout = (PullToRefreshLayout) view
                .findViewById(R.id.inbox_refresh_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the list, footer and refresh layout that loadData uses
        // already exist.
        initViewsValue();
        initViewsEvent();
    }

    private void initViewsEvent() {
        inboxListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Example: with the one header, tapping position 1 reads adapter item 0.
                InboxMessage message = (InboxMessage) inboxAdapter.getItem(position
                        - inboxListView.getHeaderViewsCount());

                if (message != null) {
                    ActivityIntentTools.gotoTimelineBodyActivity(mContext,
                            message.getRefId(), message.getId());

                    // Opening a message clears its unread flag and count and writes that back
                    // through the helper.
                    if (message.isUnRead()) {
                        message.setUnRead(false);
                        message.setUnReadCount(0);
                        inboxDataHelper.update(message);
                    }
                }
            }
        });

        inboxListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // 判断是否滚到最后一行
                if (RuntimeConfig.isNetworkAvailable()
                        && mLoadingFooter.getState() != State.Loading
                        && mLoadingFooter.getState() != State.TheEnd
                        && !mPullToRefreshLayout.isRefreshing()
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != inboxListView.getHeaderViewsCount()
                                + inboxListView.getFooterViewsCount()
                        && inboxAdapter.getCount() > 0) {
                    // Fires only when the last row is visible, nothing is loading or refreshing,
                    // and the footer is not TheEnd. A totalItemCount equal to header plus footer
                    // count means there are no rows, so nothing is loaded.
                    loadData(GET_MORE_STATE, max_time);
                }
            }
        });
    }

    private void initViewsValue() {
        loadData(GET_REFRRSH_STATE, max_time);
    }

    private void hideLoadingFooter() {
        // Returns the footer to Idle, passing 3000 as the second argument, and leaves scroll
        // loading enabled.
        mLoadingFooter.setState(State.Idle, 3000);

    }

    private void endLoadingFooter() {
        // TheEnd makes the scroll listener stop loading further pages.
        mLoadingFooter.setState(State.TheEnd);

    }

    private void showLoadingFooter() {
        mLoadingFooter.setState(State.Loading);
    }

    /**
     * Both request kinds are built from the field max_time.
     */
    private void loadData(final int state, Long maxId) {
        nodataView.setVisibility(View.GONE);
        if (state == GET_MORE_STATE) {
            // 滚动加载时显示底部加载状态
            showLoadingFooter();
        } else {
            mPullToRefreshLayout.setRefreshing(true);
        }
        // Maps the category to the server's status filter; an unmatched or null category leaves it
        // empty.
        String status = "";
        if (mCategory == InboxCategory.inbox) {
            status = "Comment,Metion";
        } else if (mCategory == InboxCategory.mention) {
            status = "Metion";
        } else if (mCategory == InboxCategory.comment) {
            status = "Comment";
        }
        if (state == GET_REFRRSH_STATE) {
            recentPacket = CommonBusinessPacket.getInboxRefreshList(status, max_time);
        } else if (state == GET_MORE_STATE) {
            recentPacket = CommonBusinessPacket.getInboxMoreList(status, max_time);
        }
        mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket, mContext,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                        final JSONObject json = packet.mJsonObject;
                        // Parsing and database writes run on a background task; onPostExecute then
                        // updates the footer and refresh state on the UI thread.
                        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... arg0) {
                                int size = 0;
                                try {
                                    mInbox = new Inbox(json);
                                    if (mInbox != null && mInbox.getItems() != null
                                            && mInbox.getItems().size() > 0) {
                                        final List<InboxMessage> messages = mInbox
                                                .getItems();
                                        size = messages.size();
                                        if (state == GET_REFRRSH_STATE) {
                                            // A refresh replaces every cached row for this helper
                                            // with the new page; a more-load only adds rows.
                                            inboxDataHelper.deleteAll();
                                            inboxDataHelper.bulkInsert(messages);
                                        } else {
                                            if (size > 0) {
                                                inboxDataHelper.bulkInsert(messages);
                                            }
                                        }
                                        // After a refresh, max_time becomes the first item's
                                        // update time; after a more-load, the last item's.
                                        // onLoadFinished can later move it again, to the last
                                        // cursor row.
                                        if (state == GET_REFRRSH_STATE) {
                                            max_time = messages.get(0).getUpdateTime()
                                                    .getTime();
                                        } else if (state == GET_MORE_STATE) {
                                            max_time = messages.get(size - 1)
                                                    .getUpdateTime().getTime();
                                        }
                                    }
                                } catch (WeiboException e) {
                                    e.printStackTrace();
                                }
                                // Stays 0 when parsing throws or the response has no items, which
                                // ends paging below.
                                return size;
                            }

                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                int size = (Integer) o;
                                if (state == GET_REFRRSH_STATE) {
                                    mPullToRefreshLayout.setRefreshComplete();
                                }
                                // Example: a page of 20 items leaves the footer Idle so scrolling
                                // can load more, while 19 or fewer, including a failed parse, set
                                // TheEnd.
                                if (size < 20) {
                                    endLoadingFooter();
                                } else {
                                    hideLoadingFooter();
                                }
                            }

                        });
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonGetPacket packet,
                            AbsException exception) {
                        ToastUtils.showMessage(getActivity(),
                                R.string.refresh_list_failed, 0);
                        // On failure the footer goes back to Idle rather than TheEnd, so scrolling
                        // can try again.
                        if (state == GET_REFRRSH_STATE) {
                            mPullToRefreshLayout.setRefreshComplete();
                        } else {
                            hideLoadingFooter();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadData(GET_REFRRSH_STATE, max_time);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return inboxDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor shows the placeholder; loadData hides it again at the start of
        // each request.
        if (data == null) {
            nodataView.setVisibility(View.VISIBLE);
        } else {
            inboxAdapter.changeCursor(data);
            if (data.getCount() == 0) {
                nodataView.setVisibility(View.VISIBLE);
            } else {
                nodataView.setVisibility(View.GONE);
                // The last row's update time becomes max_time, so the next more-load starts from
                // the last displayed row.
                if (data.moveToLast()) {
                    InboxMessage message = InboxMessage.fromCursor(data);
                    if (message != null && message.getUpdateTime() != null) {
                        max_time = message.getUpdateTime().getTime();
                    }
                    Log.d("onLoadFinished", "mEndStatusId:" + max_time);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the adapter's cursor when the loader is reset.
        inboxAdapter.changeCursor(null);
    }

    @Override
    public void onStop() {
        // Only messages from the most recent response are marked read and written back here; rows
        // loaded by earlier responses are not touched.
        if (mInbox != null && mInbox.getItems() != null) {
            List<InboxMessage> messages = mInbox.getItems();
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).isUnRead()) {
                    // 读过的都设置为已读
                    messages.get(i).setUnReadCount(0);
                    messages.get(i).setUnRead(false);
                    inboxDataHelper.update(messages.get(i));
                }
            }
        }
        super.onStop();
    }

}
