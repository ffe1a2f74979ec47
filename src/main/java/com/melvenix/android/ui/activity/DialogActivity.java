/*
 * Shows a two-button prompt inviting the user to join a file being played for sharing in the
 * current voice group, and joins it through the share utility when confirmed. onCreate sets a
 * shared showing flag, fills the message from the group name, then looks up the sender named in
 * the intent extra; getPerson loads that person's details on a background task and rewrites the
 * message with their name. While resumed, the activity listens on the event bus: share-file
 * messages re-run the lookup, and a finish-share message from the tracked person removes the
 * group's access code and closes the dialog. finish and onDestroy both clear the showing flag, and
 * onDestroy cancels the pending lookup.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.dao.XTPersonDataHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.agvoice.MessageEvent;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.WPSShareFileUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.squareup.otto.Subscribe;

public class DialogActivity extends Activity implements View.OnClickListener {

	private TextView title;
	private TextView content;
	private TextView btnLeft;
	private TextView btnRight;
	private XTPersonDataHelper mHelper;
	private int mTaskId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is true for the dialog's whole life; it is reset
		// in both finish and onDestroy.
		WPSShareFileUtil.get().getDialogShowing().set(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog_btn_normal);
		title = (TextView) findViewById(R.id.mydialog_title);
		content = (TextView) findViewById(R.id.mydialog_content);
		btnLeft = (TextView) findViewById(R.id.mydialog_btn_left);
		btnRight = (TextView) findViewById(R.id.mydialog_btn_right);

		btnLeft.setText(getString(R.string.cancel));
		btnRight.setText(getString(R.string.sure));

		// Generic fallback used when Agora has no current group; unlike in getPerson, an empty
		// group name is not checked for here.
		String goup = getString(R.string.have_people);
		Group g = Agora.getInstance().getGroup();
		if(g != null)
		{
			goup = g.getGroupName();
		}
		content.setText(goup + getString(R.string.share_file_playing));

		title.setText(getString(R.string.join_wps_file_play));

		// The title text is filled but hidden, so only the content line is visible.
		title.setVisibility(View.GONE);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		String account = getIntent().getStringExtra("message_sender_id");
		getPerson(account);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mydialog_btn_left:
			finish();
			break;
		case R.id.mydialog_btn_right:
			// If isWpsInstalled returns false, nothing is joined and the dialog stays open.
			if (WPSShareFileUtil.isWpsInstalled(this, true)) {
				WPSShareFileUtil.get().joinSharePlay();
				finish();
			}
			break;
		}
	}

	/**
	 * Account of the last person looked up; finish-share events are matched against it so that
	 * only this sharer's end closes the dialog.
	 */
	private String mPersonId;

	@Subscribe
	public void onMessageEvent(final MessageEvent event) {
		// Otto delivers on the posting thread, so view work is moved to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String account = event.getAccount();
				if (event.isShareFileMsg()) {
					getPerson(account);
				} else if (event.isFinishShare()) {
					// Checking account first means events with a null account are ignored.
					if (account != null && account.equals(mPersonId)) {
						WPSShareFileUtil.get().removeAccesCode(
								Agora.getInstance().getGroupId());
						finish();
					}

				}
			}
		});
	}

	private void getPerson(final String account) {
		// A null or empty account skips the lookup and leaves mPersonId and mTaskId as they were.
		if (!TextUtils.isEmpty(account)) {
			mPersonId = account;
			// mTaskId is overwritten on each call, so onDestroy cancels only the latest lookup.
			mTaskId = TaskManager.runInConcurrentTaskManager(null,
					new TaskManager.TaskRunnable<Object>() {
						PersonDetail p;

						@Override
						public void run(Object data) throws AbsException {
							// Runs off the UI thread; the result is kept in p for success to read.
							p = PersonCacheItem.getPersonDetail(account);
						}

						@Override
						public void success(Object data) {
							// With no person or no name, the text from onCreate stays. For name
							// "Ann" and group "Team" the text is name, the at string, "Team", a
							// fixed separator, then the playing string; an empty group name gives
							// just name plus the playing string.
							if (p != null) {
								if (p.name != null) {
									Group g = Agora.getInstance().getGroup();
									String str = p.name
											+ DialogActivity.this
													.getResources().getString(
															R.string.share_file_playing);
									if (g != null) {
										String groupName = g.getGroupName();
										if (!TextUtils.isEmpty(groupName)) {
											str = p.name
													+ DialogActivity.this
															.getResources()
															.getString(
																	R.string.at)
													+ groupName
													+ "\ufffd\ufffd"
													+ DialogActivity.this
															.getResources()
															.getString(
																	R.string.share_file_playing);
										}
									}
									content.setText(str);
								}
							}
						}

						@Override
						public void fail(Object data, AbsException exception) {
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WPSShareFileUtil.get().getDialogShowing().set(false);
		// Cancelling here keeps a late success from updating this activity's views after it is
		// gone.
		TaskManager.getInstance().getConcurrentEngineManager().cancelById(mTaskId, true);
	}

	@Override
	public void finish() {
		super.finish();
		WPSShareFileUtil.get().getDialogShowing().set(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with register in onResume, so bus events arrive only while the dialog is in the
		// foreground.
		BusProvider.unregister(this);
		TrackUtil.traceActivityrPause(this);
		EContactApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.register(this);
		TrackUtil.traceActivityrResume(this);
		EContactApplication.activityResumed();
	}
}
