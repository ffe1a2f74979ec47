/*
 * Shows the members of one group, picked by the "GroupId" and "GroupName" intent extras, as a
 * paged list. onCreate sets up the list, footer and pull-to-refresh, then fetches the first page.
 * Pulling down fetches again from offset zero, and scrolling to the end fetches the next page
 * starting at currentCount. Both paths go through loadGroupMembers, whose callback adds the parsed
 * users to mMembers, the list the adapter shares. The callback also updates currentCount and
 * isCanLoadMore, which gate the next scroll load. Tapping a row opens that member's user info
 * screen.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.GroupMembersAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupMembersFragmentActivity extends SwipeBackActivity
		implements SwipeRefreshLayout.OnRefreshListener {
	
	private final String tag = "GroupMembers";
	
	private PullToRefreshLayout mPullToRefreshLayout;
	private ListView lvMembers;
	private GroupMembersAdapter mAdapter;
	private String mGroupName;
	private String mGroupId;
	
	private List<User> mMembers;
	private LoadingFooter mLoadingFooter;
	/**
	 * Page size sent with each request; a page shorter than this marks the end of the list.
	 */
	private final int MAX_MEMBER_COUNT = 20;
	
	/**
	 * Offset of the next page: the number of members received since the last refresh.
	 */
	private int currentCount = 0;
	/**
	 * Cleared once a page comes back short or empty, which stops scroll loading until a full page
	 * arrives again.
	 */
	private boolean isCanLoadMore = true;
	private View nodataView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_group_members);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.group_members_refresh_layout);
		mPullToRefreshLayout.setOnRefreshListener(this);
		lvMembers = (ListView) findViewById(R.id.group_members_lv);
		mLoadingFooter = new LoadingFooter(this);
		// The footer is added as not selectable and no header is added, so a clicked position
		// indexes mMembers directly.
		lvMembers.addFooterView(mLoadingFooter.getView(), null, false);
		mMembers = new ArrayList<User>();
		// The adapter holds the same list object as mMembers, so the callback's clear and addAll
		// followed by notifyDataSetChanged update the rows.
		mAdapter = new GroupMembersAdapter(this, mMembers);
		lvMembers.setAdapter(mAdapter);
		nodataView = findViewById(R.id.fag_nodata_view);
		nodataView.setVisibility(View.GONE);
		
		initListener();
		
		Intent intent = getIntent();
		if(intent == null){
			finish();
		}else{
			mGroupId = intent.getStringExtra("GroupId");
			mGroupName = intent.getStringExtra("GroupName");
			DebugTool.info(tag, "mGroupId == " + mGroupId);
			DebugTool.info(tag, "mGroupName == " + mGroupName);
			loadFirstGroupMembers();
		}
	}

	@Override
	protected void initListener() {
		lvMembers.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				ActivityIntentTools.gotoUserInfoActivity(GroupMembersFragmentActivity.this,
						mMembers.get(position));
			}
		});
		
		lvMembers.setOnScrollListener(new OnScrollListener() {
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
	                    && totalItemCount != lvMembers.getHeaderViewsCount() + lvMembers.getFooterViewsCount()
	                    && mAdapter.getCount() > 0
	                    && isCanLoadMore) {
                	
                	// Loads only when the last row is visible, no load or refresh is running, and
                	// the footer has not reached TheEnd. The list must also hold more than the
                	// footer: a totalItemCount of 1 here is the footer alone.
                	loadNextGroupMembers();
                }
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.group_members);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	public void onRefresh() {
		loadFirstGroupMembers();
	}
	
	/**
	 * 下拉刷新
	 */
	private void loadFirstGroupMembers(){
		// A refresh restarts from offset 0, and the callback then replaces the list rather than
		// appending to it.
		currentCount = 0;
		loadGroupMembers(mGroupId, currentCount, true);
	}
	
	/**
	 * 滚动加载
	 */
	private void loadNextGroupMembers(){
		loadGroupMembers(mGroupId, currentCount, false);
	}
	
	private void loadGroupMembers(String groupId, int paging, final boolean isRefresh){
		// Setting Loading first makes the scroll listener skip further requests until the callback
		// resets the footer.
		mLoadingFooter.setState(State.Loading);
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.getGroupMembersAndLastStatuses(groupId, paging, MAX_MEMBER_COUNT);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				JSONObject json = packet.mJsonObject;
				DebugTool.info(tag, "loadGroupMembers == " + json.toString());
				try {
					List<User> tmpList = User.constructUser(json.toString());
					if(tmpList != null && tmpList.size() > 0){
						nodataView.setVisibility(View.GONE);
						int tmpSize = tmpList.size();
						// Example: a full page of 20 keeps loading enabled and moves currentCount
						// from 0 to 20; a later page of 7 brings it to 27 and disables more
						// loading.
						if(tmpSize < MAX_MEMBER_COUNT){
							isCanLoadMore = false;
						}
						else{
							isCanLoadMore = true;
						}
						if(isRefresh){
							mMembers.clear();
							currentCount = tmpSize;
						}else{
							currentCount += tmpSize;
						}
						mMembers.addAll(tmpList);
						mAdapter.notifyDataSetChanged();
						
					}else{
						// An empty page stops scroll loading; the placeholder is shown only if
						// nothing was listed before.
						isCanLoadMore = false;
						if(mAdapter.getCount() > 0){
							nodataView.setVisibility(View.GONE);
						}else{
							nodataView.setVisibility(View.VISIBLE);
						}
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				// Runs after parsing whether or not it threw, so the spinner and footer are
				// released in both cases.
				mPullToRefreshLayout.setRefreshComplete();
				hideLoadingFooter();
			}
			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet,
					AbsException exception) {
				DebugTool.info(tag, "loadGroupMembers == onFail == " + exception.msg);
				ToastUtils.showMessage(GroupMembersFragmentActivity.this, R.string.refresh_list_failed);
				mPullToRefreshLayout.setRefreshComplete();
				// Failure leaves currentCount and isCanLoadMore as they were, so the next scroll
				// asks for the same offset.
				mLoadingFooter.setState(State.Idle, 3000);
				if(mAdapter.getCount() > 0){
					nodataView.setVisibility(View.GONE);
				}else{
					nodataView.setVisibility(View.VISIBLE);
				}
			}});
	}
	
	private void hideLoadingFooter() {
        mLoadingFooter.setState(State.Idle);
    }
}
