/*
 * Loads the conversation for the passed thread id from the local store and shows its members in a
 * grid that always ends with an add cell. Tapping a member opens their profile. Tapping the add
 * cell opens the contact picker with the current members. onActivityResult takes the conversation
 * the picker returns, stores it, switches the screen to it and sets it as this activity's result.
 * mDatas backs the grid and is rebuilt by refreshMembers whenever mLion changes.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.melvenix.android.dao.DirectMessageLionHelper;
import com.melvenix.android.domain.DataHolder;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.User;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.GetContactListActivity;
import com.melvenix.android.ui.adapter.MessageDetailImageAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

import java.util.ArrayList;

/**
 * 私信会话详情：参与人（点头像看资料，“+”添加参与人）。添加后以RESULT_OK返回新的会话
 * （SESSION_THREAD_ID_KEY、SESSION_THREAD_NAME_KEY、SESSION_THREAD_OBJ_KEY）。
 */
public class SessionDetailFragment extends SwipeBackActivity {

	/** 会话是否置顶（由会话界面打开时传入） */
	public static boolean isTop = false;

	/**
	 * Request code for the contact picker; onActivityResult ignores any other code.
	 */
	private static final int REQ_ADD_PARTICIPANT = 1;

	private String mThreadId;
	private DirectMessageLion mLion;
	private DirectMessageLionHelper mLionHelper;
	private final ArrayList<DataHolder> mDatas = new ArrayList<DataHolder>();
	private MessageDetailImageAdapter mAdapter;
	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_session_detail);
		mThreadId = getIntent().getStringExtra(SessionFragmentActivity.SESSION_THREAD_ID_KEY);
		String title = getIntent().getStringExtra(SessionFragmentActivity.SESSION_THREAD_NAME_KEY);
		// A missing title extra gives an empty title.
		getTitleBar().setTopTitle(title == null ? "" : title);

		mLionHelper = new DirectMessageLionHelper(getApplicationContext());
		// Null when the thread is not stored locally; the grid then shows only the add cell.
		mLion = mLionHelper.queryService(mThreadId);

		mGridView = findViewById(R.id.contacts_session_detail_grid);
		mAdapter = new MessageDetailImageAdapter(this, mDatas);
		mAdapter.setOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets a view from inside the grid, so the position is looked up from
				// that view and checked against mDatas before use.
				int position = mGridView.getPositionForView(v);
				if (position >= 0 && position < mDatas.size()) {
					onMemberClick(mDatas.get(position));
				}
			}
		});
		mGridView.setAdapter(mAdapter);
		refreshMembers();
	}

	private void refreshMembers() {
		mDatas.clear();
		if (mLion != null && mLion.userMemberList != null) {
			for (User user : mLion.userMemberList) {
				mDatas.add(new DataHolder(DataHolder.TYPE_USER, user));
			}
		}
		// The add cell is always last, so mDatas is never empty.
		mDatas.add(new DataHolder(DataHolder.TYPE_ADD, null));
		mAdapter.notifyDataSetChanged();
	}

	private void onMemberClick(DataHolder data) {
		if (data.type == DataHolder.TYPE_ADD) {
			// Only real members are passed to the picker, not the add cell.
			ArrayList<DataHolder> members = new ArrayList<DataHolder>();
			for (DataHolder d : mDatas) {
				if (d.type == DataHolder.TYPE_USER) {
					members.add(d);
				}
			}
			Intent intent = new Intent(this, GetContactListActivity.class);
			intent.putExtra(GetContactListActivity.GETCONTACTLIST_TYPE_KEY,
					GetContactListActivity.GETCONTACTLIST_TYPE_PRIVATE_KEY);
			intent.putExtra(GetContactListActivity.GETCONTACTLIST_THREAD_ID_KEY, mThreadId);
			intent.putExtra(GetContactListActivity.GETCONTACTLIST_TYPE_PRIVATE_LIST_KEY, members);
			startActivityForResult(intent, REQ_ADD_PARTICIPANT);
		} else if (data.user != null) {
			ActivityIntentTools.gotoUserInfoActivity(this, data.user);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_ADD_PARTICIPANT && resultCode == RESULT_OK && data != null) {
			// The picker returns the conversation under "obj"; without it nothing changes.
			DirectMessageLion lion = (DirectMessageLion) data.getSerializableExtra("obj");
			if (lion == null) {
				return;
			}
			ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(1);
			list.add(lion);
			// Saved locally so that later queries for the new thread id find it.
			mLionHelper.bulkInsert(list);
			mLion = lion;
			// Later taps on the add cell pass this id to the picker.
			mThreadId = lion.id;
			refreshMembers();
			getTitleBar().setTopTitle(lion.getShowTitle());

			Intent result = new Intent();
			result.putExtra(SessionFragmentActivity.SESSION_THREAD_ID_KEY, lion.id);
			result.putExtra(SessionFragmentActivity.SESSION_THREAD_NAME_KEY, lion.getShowTitle());
			result.putExtra(SessionFragmentActivity.SESSION_THREAD_OBJ_KEY, lion);
			// setResult only records the result; the caller gets it when this screen closes, and a
			// later add overwrites it.
			setResult(RESULT_OK, result);
		}
	}
}
