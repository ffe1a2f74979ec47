/*
 * Lists the favorite colleagues returned by Cache.getFavoriteNewPerson, shows an empty-state text
 * when there are none, and opens a person's card on tap. The result is set to RESULT_OK as soon as
 * the screen is created, so the caller gets OK on return. The list is loaded again whenever the
 * card returns, since favorites may have changed there.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTColleagueAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的同事；返回时结果为RESULT_OK，通讯录据此刷新（名片中可能取消了收藏）
 */
public class XTColleagueFavFragmentActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

	private static final int REQ_PERSON_INFO = 1;

	/**
	 * Backing list shared with the adapter; it is only replaced in success(), which then calls
	 * notifyDataSetChanged.
	 */
	private final List<PersonDetail> mPersons = new ArrayList<PersonDetail>();
	private XTColleagueAdapter mAdapter;
	private TextView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list_activity);
		ListView listView = findViewById(R.id.contacts_list);
		mEmptyView = findViewById(R.id.contacts_empty);
		mEmptyView.setText(R.string.no_favorite_contacts);
		mAdapter = new XTColleagueAdapter(this, mPersons, true, false, true);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// Set before loading, so the result is OK even if the user leaves before the favorites
		// arrive.
		setResult(RESULT_OK);
		loadFavorites();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle(R.string.my_favorites);
	}

	private void loadFavorites() {
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
			// Carries the result from run() to success(); a null result leaves the list empty and
			// shows the empty text.
			private List<PersonDetail> favorites;

			@Override
			public void run(Object data) throws AbsException {
				favorites = Cache.getFavoriteNewPerson();
			}

			@Override
			public void success(Object data) {
				mPersons.clear();
				if (favorites != null) {
					mPersons.addAll(favorites);
				}
				mAdapter.notifyDataSetChanged();
				mEmptyView.setVisibility(mPersons.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void fail(Object data, AbsException exception) {
				// On failure the empty text is shown, but the previous list contents are kept.
				mEmptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside mPersons are ignored, so only an existing entry opens a card.
		if (position >= 0 && position < mPersons.size()) {
			ActivityIntentTools.gotoPersonInfoActivityForResult(this, mPersons.get(position), REQ_PERSON_INFO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any result code, because the favorite may have been removed on the card.
		if (requestCode == REQ_PERSON_INFO) {
			loadFavorites();
		}
	}
}
