/*
 * Shows the conversations under one public account. onCreate reads the account id and title from
 * the intent, and loadGroups asks the server for that account's groups and fills GroupAdapter with
 * the reply. Tapping a row passes the group and the account id to ActivityIntentTools, which
 * handles opening the matching chat.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.message.publicaccount.GroupListRequest;
import com.dornemex.eas.eclite.message.publicaccount.GroupListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

/**
 * 公共号下的会话列表（groupType为5的公共号会话）：extra "userId"为公共号id，"title"为标题；点击进入对应会话
 */
public class GroupListActivity extends SwipeBackActivity {

	private String mPublicId;
	private GroupAdapter mAdapter;
	private TextView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list_activity);
		mPublicId = getIntent().getStringExtra("userId");
		String title = getIntent().getStringExtra("title");
		// A missing title becomes an empty title instead of null.
		getTitleBar().setTopTitle(title == null ? "" : title);

		ListView listView = findViewById(R.id.contacts_list);
		mEmptyView = findViewById(R.id.contacts_empty);
		mEmptyView.setText(R.string.search_nothing);
		mAdapter = new GroupAdapter(this);
		listView.setAdapter(mAdapter);
		loadGroups();
	}

	private void loadGroups() {
		GroupListRequest request = new GroupListRequest();
		request.setPublicId(mPublicId);
		request.setLastUpdateTime("");
		GroupListResponse response = new GroupListResponse();
		response.setPublicId(mPublicId);
		NetInterface.doHttpRemote(this, request, response, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				// On failure the adapter keeps its current rows and the server's error text is
				// toasted.
				if (r.isOk()) {
					mAdapter.reload(((GroupListResponse) r).getGroups());
				} else {
					ToastUtils.showMessage(GroupListActivity.this, r.getError());
				}
				// Runs for both outcomes, so a failed first load still shows the empty text.
				mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private class GroupAdapter extends CommonListAdapter<Group> {

		GroupAdapter(Context context) {
			super(context, R.layout.contacts_person_select_item);
		}

		@Override
		protected void render(final Group group, View view, int position) {
			// The shared row layout has a selection check mark, which this list does not use.
			view.findViewById(R.id.contacts_item_check).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.contacts_item_title)).setText(group.groupName);
			TextView subtitle = view.findViewById(R.id.contacts_item_subtitle);
			// A group without a last message gets no subtitle line at all, rather than an empty
			// one.
			String last = group.lastMsg == null ? null : group.lastMsg.content;
			subtitle.setText(last == null ? "" : last);
			subtitle.setVisibility(last == null ? View.GONE : View.VISIBLE);
			// The avatar URL is resized with the value 180, and the default user picture resource
			// is passed with it.
			ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(group.headerUrl, 180),
					(ImageView) view.findViewById(R.id.contacts_item_photo), R.drawable.common_img_userpic_normal);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityIntentTools.checkForGotoPublicAccountChatAct(GroupListActivity.this, group, null, mPublicId);
				}
			});
		}
	}
}
