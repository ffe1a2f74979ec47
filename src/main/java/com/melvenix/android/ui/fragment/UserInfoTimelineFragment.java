package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.baseview.impl.TimelineItemView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The statuses of a user (argument "Type" 0, with "User" or Properties.userID) or of a topic
 * ("Type" 3, "Topic" name, optional "GroupId"), newest first, paged by max_id.
 */
public class UserInfoTimelineFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int TYPE_USER = 0;
    private static final int TYPE_TOPIC = 3;

    private static final int PAGE_SIZE = 20;

    private final List<Status> mStatuses = new ArrayList<Status>();
    private int mType;
    private String mUserId;
    private String mTopic;
    private String mGroupId;

    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;
    private View mEmptyView;
    private LoadingFooter mLoadingFooter;
    private StatusAdapter mAdapter;

    public UserInfoTimelineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_common_list, container, false);
        Bundle args = getArguments();
        if (args != null) {
            mType = args.getInt("Type", TYPE_USER);
            User user = (User) args.getSerializable("User");
            mUserId = user != null ? user.id : args.getString(Properties.userID);
            mTopic = args.getString("Topic");
            mGroupId = args.getString("GroupId");
        }
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.timeline_list_ptr);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView) view.findViewById(R.id.timeline_list_lv);
        mEmptyView = view.findViewById(R.id.timeline_list_empty);
        mLoadingFooter = new LoadingFooter(getActivity());
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = new StatusAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position < mStatuses.size() && mStatuses.get(position).isCanOperator()) {
                    ActivityIntentTools.gotoTimelineBodyActivity(getActivity(), mStatuses.get(position), 0, null);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (first + visible >= total && !mStatuses.isEmpty()
                        && mLoadingFooter.getState() == LoadingFooter.State.Idle
                        && !mPullToRefreshLayout.isRefreshing()) {
                    load(false);
                }
            }
        });
        mPullToRefreshLayout.setRefreshing(true);
        load(true);
        return view;
    }

    @Override
    public PullToRefreshLayout getPullToRefreshLayout() {
        return mPullToRefreshLayout;
    }

    @Override
    public void onRefresh() {
        load(true);
    }

    private void load(final boolean refresh) {
        String maxId = refresh || mStatuses.isEmpty() ? "" : mStatuses.get(mStatuses.size() - 1).id;
        Paging paging = new Paging(-1, PAGE_SIZE, "", maxId);
        HttpClientKDCommonGetPacket packet = mType == TYPE_TOPIC
                ? StatusBusinessPacket.getTrendStatus(mTopic, mGroupId, paging)
                : StatusBusinessPacket.getUserTimeline(mUserId, paging);
        if (!refresh) {
            mLoadingFooter.setState(LoadingFooter.State.Loading);
        }
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket p) {
                        JSONArray array = p.mJsonArray;
                        if (array == null && p.mJsonObject != null) {
                            array = p.mJsonObject.optJSONArray("statuses");
                        }
                        List<Status> page = Status.listFromJson(array);
                        if (refresh) {
                            mStatuses.clear();
                        }
                        // max_id is inclusive on some servers: drop the status already shown
                        if (!page.isEmpty() && !mStatuses.isEmpty()
                                && page.get(0).id.equals(mStatuses.get(mStatuses.size() - 1).id)) {
                            page.remove(0);
                        }
                        mStatuses.addAll(page);
                        done(page.size() < PAGE_SIZE - 1);
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket p, AbsException exception) {
                        if (getActivity() != null) {
                            ToastUtils.showMessage(getActivity(), R.string.refresh_list_failed);
                        }
                        done(false);
                    }
                });
    }

    private void done(boolean theEnd) {
        if (getActivity() == null) {
            return;
        }
        mPullToRefreshLayout.setRefreshComplete();
        mLoadingFooter.setState(theEnd ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
        mEmptyView.setVisibility(mStatuses.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private class StatusAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mStatuses.size();
        }

        @Override
        public Object getItem(int position) {
            return mStatuses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimelineItemView itemView = new TimelineItemView(getActivity(), convertView, R.layout.fag_timeline_item,
                    mType == TYPE_TOPIC && mGroupId != null, null);
            return itemView.getDataView(mStatuses.get(position));
        }
    }
}
