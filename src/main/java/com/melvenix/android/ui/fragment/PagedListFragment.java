/*
 * Base for list screens that page data from the server. Subclasses supply argument parsing, the
 * request for the first or next page, the JSON key of the list, and row views and clicks; this
 * class owns the views, the adapter and the load cycle. onCreateView reads arguments, builds the
 * list with a loading footer and starts a refresh. Pulling down calls load(true) and scrolling to
 * the bottom calls load(false). Each load sends the subclass request and passes the JSON array to
 * its addPage, and done then updates the footer, the empty view and the adapter.
 */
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
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 从服务器分页加载的列表（布局timeline_common_list）：下拉刷新，
 * 滚动到底部时加载下一页。
 */
public abstract class PagedListFragment<T> extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter reads this list directly, so changes made in addPage show up once done calls
     * notifyDataSetChanged.
     */
    protected final List<T> mItems = new ArrayList<T>();

    private PullToRefreshLayout mPullToRefreshLayout;
    private View mEmptyView;
    private LoadingFooter mLoadingFooter;
    private ItemAdapter mAdapter;

    /** 请求的一页，以及收到该页后的处理。 */
    protected abstract class PageRequest {
        /**
         * load reads this private field from the enclosing class and sends it as is.
         */
        private final HttpClientKDCommonGetPacket mPacket;

        protected PageRequest(HttpClientKDCommonGetPacket packet) {
            mPacket = packet;
        }

        /**
         * 将该页加入mItems（刷新时替换原有内容）
         *
         * @return 是否为最后一页
         */
        protected abstract boolean addPage(JSONArray array);
    }

    /** 有arguments时调用 */
    protected abstract void readArguments(Bundle args);

    /** 第一页（刷新）或下一页 */
    protected abstract PageRequest createPageRequest(boolean refresh);

    /** 返回为对象时列表的key */
    protected abstract String getResponseListKey();

    protected abstract void onItemClick(T item);

    protected abstract View getItemView(T item, View convertView, ViewGroup parent);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_common_list, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Runs before the first load below, so createPageRequest already sees the parsed
            // arguments.
            readArguments(args);
        }
        mPullToRefreshLayout = view.findViewById(R.id.timeline_list_ptr);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mEmptyView = view.findViewById(R.id.timeline_list_empty);
        ListView listView = view.findViewById(R.id.timeline_list_lv);
        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added as not selectable and takes the position right after the last item.
        listView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = new ItemAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A click on the footer has a position equal to mItems.size() and is ignored.
                if (position < mItems.size()) {
                    PagedListFragment.this.onItemClick(mItems.get(position));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The footer state keeps page loads from overlapping: load sets it to Loading, and
                // done sets it back to Idle, or to TheEnd after the last page or a failure. TheEnd
                // stops paging until a refresh returns a page that is not the last. total includes
                // the footer row; with 20 items total is 21, so a load starts once the footer
                // comes into view.
                if (first + visible >= total && !mItems.isEmpty()
                        && mLoadingFooter.getState() == LoadingFooter.State.Idle
                        && !mPullToRefreshLayout.isRefreshing()) {
                    load(false);
                }
            }
        });
        // Shows the refresh spinner for the initial load, which is treated as a refresh.
        mPullToRefreshLayout.setRefreshing(true);
        load(true);
        return view;
    }

    @Override
    public void onRefresh() {
        load(true);
    }

    private void load(boolean refresh) {
        // The request is created before sending, so its addPage keeps the refresh flag of this
        // call.
        final PageRequest request = createPageRequest(refresh);
        if (!refresh) {
            // Only page loads show the footer spinner; refreshes use the pull-to-refresh
            // indicator.
            mLoadingFooter.setState(LoadingFooter.State.Loading);
        }
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(request.mPacket,
                MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket p) {
                        JSONArray array = p.mJsonArray;
                        if (array == null && p.mJsonObject != null) {
                            array = p.mJsonObject.optJSONArray(getResponseListKey());
                        }
                        // addPage changes mItems before done runs, and its return value decides
                        // whether paging stops.
                        done(request.addPage(array));
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket p, AbsException exception) {
                        if (getActivity() != null) {
                            ToastUtils.showMessage(getActivity(), R.string.refresh_list_failed);
                        }
                        // A failure is treated as the end of the list, so scrolling does not
                        // retry; pulling to refresh loads again.
                        done(true);
                    }
                });
    }

    private void done(boolean theEnd) {
        // Skips all view updates once the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        mPullToRefreshLayout.setRefreshComplete();
        mLoadingFooter.setState(theEnd ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
        mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(mItems.get(position), convertView, parent);
        }
    }
}
