/*
 * Lets the user pick who can see a new task and returns that choice to the caller. The list starts
 * with two fixed options, private and public. The user's groups are added after them once
 * loadGroups gets a response. mSelected holds the chosen id, taken from the intent, for the
 * adapter. Tapping a row calls choose, which turns the row position into result extras and
 * finishes.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.domain.Group;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.GroupOptionAdapter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择新任务的可见范围：仅任务成员（私密）、所有同事，或用户的某个小组。
 * Extra及结果：visibility（private/public）、groupId、groupName。
 */
public class TaskScopeFragment extends SwipeBackActivity {

	public static final String VISIBILITY_PRIVATE = "private";
	public static final String VISIBILITY_PUBLIC = "public";

	private final List<Group> mGroups = new ArrayList<Group>();
	/**
	 * Holds one id: the incoming group id when one is given; otherwise private for visibility
	 * "private" and public for any other value, including none.
	 */
	private final List<String> mSelected = new ArrayList<String>();
	private GroupOptionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_list);
		// These two must stay at positions 0 and 1, because choose decides by position, not by id.
		mGroups.add(option(VISIBILITY_PRIVATE, getString(R.string.secret)));
		mGroups.add(option(VISIBILITY_PUBLIC, getString(R.string.dating)));
		String visibility = getIntent().getStringExtra("visibility");
		String groupId = getIntent().getStringExtra("groupId");
		if (!TextUtils.isEmpty(groupId)) {
			mSelected.add(groupId);
		} else {
			mSelected.add(VISIBILITY_PRIVATE.equals(visibility) ? VISIBILITY_PRIVATE : VISIBILITY_PUBLIC);
		}
		ListView listView = findViewById(R.id.checkin_list);
		mAdapter = new GroupOptionAdapter(this, mGroups, mSelected);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(position);
			}
		});
		loadGroups();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.task_scope);
		// The right button is hidden; a choice is made by tapping a row.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private static Group option(String id, String name) {
		Group group = new Group();
		group.setId(id);
		group.setName(name);
		return group;
	}

	private void choose(int position) {
		Group group = mGroups.get(position);
		Intent data = new Intent();
		// With two groups loaded, position 3 is the second group and gives visibility public plus
		// that group's id and name. Position 1 gives public with no group.
		if (position == 0) {
			data.putExtra("visibility", VISIBILITY_PRIVATE);
		} else {
			data.putExtra("visibility", VISIBILITY_PUBLIC);
			if (position > 1) {
				data.putExtra("groupId", group.getId());
				data.putExtra("groupName", group.getName());
			}
		}
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void loadGroups() {
		// Only the first page of up to 100 groups is requested.
		HttpClientKDCommonGetPacket packet = StatusBusinessPacket.getJoinedGroup(new Paging(1, 100));
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getApplicationContext(),
				new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
						// A response that arrives after the screen has closed is dropped.
						if (ActivityUtils.isActivityFinishing(TaskScopeFragment.this)) {
							return;
						}
						JSONArray array = packet.mJsonArray;
						if (array == null && packet.mJsonObject != null) {
							// The groups may come as a bare array or under "groups" in an object.
							array = packet.mJsonObject.optJSONArray("groups");
						}
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.optJSONObject(i);
								// Entries that are not JSON objects are skipped.
								if (item != null) {
									mGroups.add(new Group(item));
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					}

					// On failure the list keeps only the two fixed options.
					@Override
					public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException exception) {
					}
				});
	}
}
