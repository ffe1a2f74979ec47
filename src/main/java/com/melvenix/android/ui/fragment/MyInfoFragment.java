/*
 * Shows one list for a Weibo user taken from the "user_weibo_bundle" extra, or for the current
 * user when none is passed. The "position" extra picks the list: the accounts the user follows,
 * their followers, or their own statuses. onCreate sets the title from that position and then
 * calls load. load builds the matching request and, on success, hands the JSON list to showUsers
 * or showStatuses. Only one page of PAGE_SIZE entries is requested, and nothing later loads more.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.UserListAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 微博用户（extra "user_weibo_bundle"，默认为当前用户）的关注(position 0)、粉丝(1)或动态(2)列表
 */
public class MyInfoFragment extends SwipeBackActivity {

	/**
	 * Page size for all three requests; each one asks for the first page only (offset 0, or page 1
	 * for statuses).
	 */
	private static final int PAGE_SIZE = 50;

	private int mPosition;
	private User mUser;
	private ListView mListView;
	private TextView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list_activity);
		// 0 means following, 1 means followers and 2 means statuses; title, request and response
		// handling all branch on this value.
		mPosition = getIntent().getIntExtra("position", 0);
		mUser = (User) getIntent().getSerializableExtra("user_weibo_bundle");
		if (mUser == null) {
			mUser = RuntimeConfig.getUser();
		}
		mListView = findViewById(R.id.contacts_list);
		mEmptyView = findViewById(R.id.contacts_empty);
		mEmptyView.setText(R.string.search_nothing);
		getTitleBar().setTopTitle(mPosition == 0 ? R.string.contacts_myinfo_following
				: (mPosition == 1 ? R.string.contacts_myinfo_followers : R.string.contacts_myinfo_statuses));
		load();
	}

	private void load() {
		HttpClientKDCommonGetPacket packet;
		if (mPosition == 0) {
			packet = AccountBusinessPacket.getFriendsStatuses(mUser.getId(), PAGE_SIZE, 0);
		} else if (mPosition == 1) {
			packet = AccountBusinessPacket.getFollowersStatuses(mUser.getId(), PAGE_SIZE, 0);
		} else {
			packet = StatusBusinessPacket.getUserTimeline(mUser.getId(), new Paging(1, PAGE_SIZE));
		}
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
				new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
						// The response may be a bare array or an object that wraps the list; in
						// the object case the key is "statuses" for position 2 and "users"
						// otherwise.
						JSONArray array = packet.mJsonArray;
						if (array == null && packet.mJsonObject != null) {
							array = packet.mJsonObject.optJSONArray(mPosition == 2 ? "statuses" : "users");
						}
						if (mPosition == 2) {
							showStatuses(Status.listFromJson(array));
						} else {
							showUsers(array);
						}
					}

					@Override
					public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException exception) {
						// load runs once, so on failure the list never gets an adapter and the
						// empty view is shown next to the toast.
						ToastUtils.showMessage(MyInfoFragment.this, R.string.get_request_fail);
						mEmptyView.setVisibility(View.VISIBLE);
					}
				});
	}

	private void showUsers(JSONArray array) {
		List<User> users = new ArrayList<User>();
		// The null check sits in the loop condition, so a missing array gives an empty list, and
		// the empty view is shown below.
		for (int i = 0; array != null && i < array.length(); i++) {
			try {
				users.add(new User(array.optJSONObject(i)));
			} catch (WeiboException e) {
				// 跳过无法解析的用户
			}
		}
		mListView.setAdapter(new UserListAdapter(this, users));
		// The empty view shows only when every entry was missing or failed to parse.
		mEmptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showStatuses(final List<Status> statuses) {
		List<String> texts = new ArrayList<String>();
		for (Status status : statuses) {
			texts.add(status.getText());
		}
		// Each row shows only the status text, and rows keep the order of statuses, so the click
		// position indexes that list directly.
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityIntentTools.gotoTimelineBodyActivity(MyInfoFragment.this, statuses.get(position), 0, null);
			}
		});
		mEmptyView.setVisibility(statuses.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
