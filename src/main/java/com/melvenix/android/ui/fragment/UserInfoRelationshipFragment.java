package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The users a user follows (argument showWhatUsers "focus_fragment") or his followers
 * ("followers_fragment"), paged by cursor. A tap opens the user's profile.
 */
public class UserInfoRelationshipFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SHOW_FOLLOWERS = "followers_fragment";
    private static final int PAGE_SIZE = 20;

    private final List<User> mUsers = new ArrayList<User>();
    private String mUserId;
    private boolean isFollowers;
    private int mCursor = 1;

    private PullToRefreshLayout mPullToRefreshLayout;
    private View mEmptyView;
    private LoadingFooter mLoadingFooter;
    private UserAdapter mAdapter;

    public UserInfoRelationshipFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_common_list, container, false);
        Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getString(Properties.userID);
            isFollowers = SHOW_FOLLOWERS.equals(args.getString("showWhatUsers"));
        }
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.timeline_list_ptr);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mEmptyView = view.findViewById(R.id.timeline_list_empty);
        ListView listView = (ListView) view.findViewById(R.id.timeline_list_lv);
        mLoadingFooter = new LoadingFooter(getActivity());
        listView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = new UserAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position < mUsers.size()) {
                    ActivityIntentTools.gotoUserInfoActivity(getActivity(), mUsers.get(position));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (first + visible >= total && !mUsers.isEmpty()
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
        final int cursor = refresh ? 1 : mCursor;
        HttpClientKDCommonGetPacket packet = isFollowers
                ? AccountBusinessPacket.getFollowersStatuses(mUserId, PAGE_SIZE, cursor)
                : AccountBusinessPacket.getFriendsStatuses(mUserId, PAGE_SIZE, cursor);
        if (!refresh) {
            mLoadingFooter.setState(LoadingFooter.State.Loading);
        }
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket p) {
                        JSONArray array = p.mJsonArray;
                        if (array == null && p.mJsonObject != null) {
                            array = p.mJsonObject.optJSONArray("users");
                        }
                        List<User> page;
                        try {
                            page = User.constructUser(array);
                        } catch (WeiboException e) {
                            page = new ArrayList<User>();
                        }
                        if (refresh) {
                            mUsers.clear();
                        }
                        mUsers.addAll(page);
                        mCursor = cursor + 1;
                        done(page.size() < PAGE_SIZE);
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
        mEmptyView.setVisibility(mUsers.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.timeline_user_item, parent, false);
            }
            User user = mUsers.get(position);
            ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(user.profileImageUrl),
                    (ImageView) convertView.findViewById(R.id.timeline_user_item_iv_avatar),
                    R.drawable.common_img_userpic_normal);
            ((TextView) convertView.findViewById(R.id.timeline_user_item_tv_name)).setText(user.getScreenName());
            String info = user.getDepartment() == null ? "" : user.getDepartment();
            if (user.getJob_title() != null && user.getJob_title().length() > 0) {
                info = info.length() > 0 ? info + " " + user.getJob_title() : user.getJob_title();
            }
            ((TextView) convertView.findViewById(R.id.timeline_user_item_tv_info)).setText(info);
            return convertView;
        }
    }
}
