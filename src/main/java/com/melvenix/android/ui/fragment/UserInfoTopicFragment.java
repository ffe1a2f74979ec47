/*
 * Shows a paged list of topics for one user, or the week's hot topics when the arguments ask for
 * them, and reloads or extends it from the server in pages of serverCount items. onActivityCreated
 * reads the arguments, wires the listeners, shows the empty state and requests page 1.
 * Pull-to-refresh requests page 1 again and replaces the list, while scrolling to the bottom
 * requests currentPage and appends to it. Each server reply is parsed into newTopics, and
 * notifyDataSetChanged merges it into mTopics and updates the adapter. The footer's state, chosen
 * by whether a full page arrived, decides whether scrolling may fetch more.
 */
package com.melvenix.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Topic;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.TopicTimelineAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.List;

public class UserInfoTopicFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private static final String TAG = "UserInfoTopicFragment";
    private static final int OPERATION_REFRESH = 0;  //下拉刷新操作
    private static final int OPERATION_GET_MORE = 1;  // 获取更多操作
    /**
     * Page size sent to the server, and also the threshold in setGetMoreFooterState: a batch of
     * exactly 20 means more may follow, while a shorter one marks the end.
     */
    private int serverCount = 20;     //每次从服务器获取的话题个数
    private List<Topic> mTopics;      // 存放已加载的数据
    /**
     * Holds only the last batch received; notifyDataSetChanged reads it, so it must be set before
     * that call.
     */
    private List<Topic> newTopics;    // 用来存放新获取的数据
    /**
     * Next page a get-more request asks for; after a successful refresh it becomes 2.
     */
    private int currentPage = 1;      //当前页数
    private ListView topicListView;
    private TopicTimelineAdapter topicAdapter;
    private HttpClientKDCommonGetPacket recentPacket;
    private HttpManager mHttpManager;
    private String mUserid;
    private View nodataView = null;
    private PullToRefreshLayout mPullToRefreshLayout; // 刷新
    private Context mContext;
    private View line_view;
    private LoadingFooter mLoadingFooter;
    public static final String TOPIC_HOT = "TOPIC_HOT";
    /**
     * When true, the weekly hot-trends request is sent and mUserid is not used in the request.
     */
    private boolean isHotTopic = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mHttpManager = HttpManager.getInstance();
        mContext = getActivity();
        View v = inflater.inflate(R.layout.userinfo_topic_fragment, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.topic_refresh_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        // Thin divider added as a list footer; onItemClick compares the clicked view with it to
        // ignore taps.
        line_view = new View(mContext);
        line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
        line_view.setLayoutParams(lp);
        nodataView = view.findViewById(R.id.fag_nodata_view);
        nodataView.setVisibility(View.GONE);
        mLoadingFooter = new LoadingFooter(mContext);
        topicListView = (ListView) view.findViewById(R.id.topicListView);
        // Both footers count toward totalItemCount in onScroll, which compares the total with the
        // header and footer counts so that a list holding only footers never triggers a get-more.
        topicListView.addFooterView(line_view);
        topicListView.addFooterView(mLoadingFooter.getView());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewsValue();
        initViewsEvent();
        // newTopics is still null here, so this only installs the adapter and shows the no-data
        // view until the first reply arrives.
        notifyDataSetChanged(OPERATION_REFRESH);
        loadLatestDatas(OPERATION_REFRESH);
    }


    private void initViewsEvent() {
        topicListView.setOnItemClickListener(this);
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the end of a list that has real items,
                // no refresh is running, and the footer is neither Loading nor TheEnd. For
                // example, with 20 topics and 2 footers (total 22), first 15 and 7 visible gives
                // 22 ≥ 22. loadLatestDatas sets the footer to Loading at once, so later scroll
                // events do not send a second request.
                if (RuntimeConfig.isNetworkAvailable() && mLoadingFooter.getState() != LoadingFooter.State.Loading && mLoadingFooter.getState() != LoadingFooter.State.TheEnd && !mPullToRefreshLayout.isRefreshing() &&
                        firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != topicListView.getHeaderViewsCount()
                        + topicListView.getFooterViewsCount() && topicAdapter.getCount() > 0) {
                    // 滚到底部加载更多
                    loadLatestDatas(OPERATION_GET_MORE);
                }
            }

        });

    }

    private void initViewsValue() {
        // With no arguments the signed-in user's own topics are shown and isHotTopic stays false.
        if (getArguments() == null) {
            mUserid = RuntimeConfig.getUser().id;
        } else {
            mUserid = getArguments().getString(Properties.userID);
            isHotTopic = getArguments().getBoolean(TOPIC_HOT, false);
        }
    }

    private void loadLatestDatas(final int operation) {  // 分页获取数据
        // When offline, a refresh clears newTopics, so notifyDataSetChanged keeps the current
        // mTopics and only updates the empty view. A get-more only shows the toast.
        if (!NetworkUtils.isNetConnect(getActivity())) {
            if (operation == OPERATION_REFRESH) {
                mPullToRefreshLayout.setRefreshComplete();
                newTopics = null;
                notifyDataSetChanged(operation);
            }
            ToastUtils.show_net_prompt(getActivity(), getString(R.string.no_connection));
        } else {
            nodataView.setVisibility(View.GONE);
            mLoadingFooter.setState(LoadingFooter.State.Loading);
            Paging page = new Paging();
            page.setCount(serverCount);
            // A refresh always asks for page 1, while a get-more asks for the page after the last
            // one loaded.
            page.setPage(operation == OPERATION_REFRESH ? 1 : currentPage);
            if (isHotTopic) {
                recentPacket = StatusBusinessPacket.getHotTrendsInWeek(page);
            } else {
                recentPacket = StatusBusinessPacket.getTrends(mUserid, page);
            }
            mHttpManager.getConcurrentEngineManager()
                    .putHttpEngine(recentPacket,
                                    MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                                @Override
                                public void onSuccess(int Id,
                                                      HttpClientKDCommonGetPacket packet) {
                                    try {
                                        newTopics = Topic
                                                .constructTopicList(packet.mJsonArray);
                                        // The footer is set from the batch size before the list is
                                        // merged: Idle if more pages may exist, TheEnd if not.
                                        setGetMoreFooterState();
                                        notifyDataSetChanged(operation);
                                        // A refresh resets the counter before the increment, so it
                                        // ends at 2; a get-more of page 2 then leaves it at 3.
                                        if (operation == OPERATION_REFRESH) {
                                            currentPage = 1;
                                        }
                                        currentPage++;
                                    } catch (WeiboException e) {
                                        ToastUtils
                                                .showMessage(
                                                        MelvenixApplication.getContext(),
                                                        R.string.no_connection,
                                                        Toast.LENGTH_LONG);
                                    }
                                    // The refresh spinner is stopped whether parsing succeeded or
                                    // failed.
                                    if (operation == OPERATION_REFRESH) {
                                        mPullToRefreshLayout.setRefreshComplete();
                                    }
                                }

                                @Override
                                public void onFail(int Id,
                                                   HttpClientKDCommonGetPacket packet,
                                                   AbsException excp) {
                                    // Returns the footer to Idle so a later scroll can retry the
                                    // get-more.
                                    hideLoadingFooter();
                                    ToastUtils
                                            .showMessage(
                                                    MelvenixApplication.getContext(),
                                                    R.string.no_connection,
                                                    Toast.LENGTH_LONG);
                                    if (operation == OPERATION_REFRESH) {
                                        mPullToRefreshLayout.setRefreshComplete();
                                    }
                                }
                            });
        }
    }


    private void notifyDataSetChanged(final int operation) {// 设置数据并且更新视图
        // An empty or null batch leaves mTopics untouched, so a refresh that returns nothing keeps
        // the old rows on screen.
        if (newTopics != null && newTopics.size() > 0) {
            if (operation == OPERATION_REFRESH) {
                mTopics = newTopics;
            } else if (operation == OPERATION_GET_MORE) {
                mTopics.addAll(newTopics);
            }
        }
        if (mTopics == null || mTopics.size() == 0) {
            nodataView.setVisibility(View.VISIBLE);
        } else {
            nodataView.setVisibility(View.GONE);
        }
        // The first call creates the adapter and attaches it to the list; later calls hand it the
        // current mTopics and redraw.
        if (topicAdapter == null) {
            topicAdapter = new TopicTimelineAdapter(getActivity());
            topicAdapter.setList(mTopics);
            topicListView.setAdapter(topicAdapter);
        } else {
            topicAdapter.setList(mTopics);
            topicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {   //重新加载数据
        loadLatestDatas(OPERATION_REFRESH);
    }

    private void setGetMoreFooterState() {
        // With 20 items in the batch the footer goes Idle; with 7 it goes TheEnd, which onScroll
        // checks to stop further loading.
        if (newTopics != null && newTopics.size() >= serverCount) {
            hideLoadingFooter();
        } else {
            endLoadingFooter();
        }
    }

    private void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void hideLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Idle, 3000L);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on either footer row are ignored, because they have no topic behind them.
        if (view == line_view || view == mLoadingFooter.getView())
            return;
        Bundle bundle = new Bundle();
        // The click position is used directly as an index into mTopics.
        bundle.putSerializable("ItemTopic", mTopics.get(position));
        bundle.putBoolean("IfMyTopic", true);
        bundle.putString("Topic", mTopics.get(position).getName());
        bundle.putString("GroupId", null);
        bundle.putString("GroupName", null);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, TopicTimelineFragmentActivity.class, bundle);
    }

}
