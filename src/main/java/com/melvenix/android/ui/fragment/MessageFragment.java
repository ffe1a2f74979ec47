/*
 * Conversation list fragment whose rows come from a local cursor loader and whose data is
 * refreshed by asking EcLite for group lists. A registered callback receives group-list responses,
 * filters them by type and public id, and writes them on a worker thread into the local tables
 * through XTMessageDataHelper. The show type and public id, read once in onCreate, decide the
 * helper's query, the response type accepted and which fetch refreshFromServer issues. Each
 * finished load also asks the home activity to recount unread messages.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.XTGroupCursorAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.List;

/**
 * 会话列表：主界面的“消息”页签（ShowType 0），也用于 NewMsgActivity 显示折叠的公共号（1）或某个公共号的会话（3，PublicId）。
 * 列表来自本地会话表，会话列表拉取成功后写入本地表，列表随之刷新。
 */
public class MessageFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String ARG_SHOW_TYPE = "ShowType";
	public static final String ARG_PUBLIC_ID = "PublicId";

	/** 新建私信会话时在后台线程中传递的参与人和临时会话id */
	public static class DirectMessageLionHolder {
		public String tempId;
		public List<User> users;
	}

	/** 私信发送失败时提示原因 */
	public static void MessageErrorCatch(Context context, WeiboException exception) {
		// A null context shows nothing.
		if (context == null) {
			return;
		}
		String msg = exception == null ? null : exception.msg;
		// Falls back to the generic send-failed text when the exception or its message is missing
		// or empty.
		if (TextUtils.isEmpty(msg)) {
			ToastUtils.showMessage(context, R.string.send_faild);
		} else {
			ToastUtils.showMessage(context, msg);
		}
	}

	private int mShowType = 0;
	private String mPublicId;
	private XTMessageDataHelper mDataHelper;
	private XTGroupCursorAdapter mAdapter;

	/** 会话列表（类型 2，公共号为 7）拉取成功：写入本地会话表 */
	private final EcLiteMessageCallback mGroupListListener = new EcLiteMessageCallback() {
		@Override
		public void callback(Response r) {
			final List<Group> groups;
			if (r instanceof GroupListResponse) {
				groups = ((GroupListResponse) r).getGroups();
			} else if (r instanceof com.dornemex.eas.eclite.message.publicaccount.GroupListResponse) {
				com.dornemex.eas.eclite.message.publicaccount.GroupListResponse resp = (com.dornemex.eas.eclite.message.publicaccount.GroupListResponse) r;
				// Public-account responses for another public id are ignored, so separate lists do
				// not write each other's groups.
				if (mPublicId == null || !mPublicId.equals(resp.getPublicId())) {
					return;
				}
				groups = resp.getGroups();
			} else {
				return;
			}
			// Failed or empty responses, or those arriving when no helper exists, write nothing.
			if (!r.isOk() || groups == null || groups.isEmpty() || mDataHelper == null) {
				return;
			}
			// Captured in a final local so the worker uses the helper that existed when the
			// response arrived.
			final XTMessageDataHelper helper = mDataHelper;
			TaskManager.runInConcurrentTaskManager(groups, new TaskManager.TaskRunnable<List<Group>>() {
				@Override
				public void run(List<Group> data) throws AbsException {
					helper.bulkUpdate(data, true);
					helper.bulkDealWithGroups(data, true);
					// Only the main list, type 0, updates the folded public-account entry.
					if (mShowType == 0) {
						helper.updateInventPublicAccount();
					}
				}

				@Override
				public void success(List<Group> data) {
				}

				@Override
				public void fail(List<Group> data, AbsException exception) {
				}
			});
		}

		@Override
		public int getType() {
			// Show type 3 accepts public-account list type 7; every other show type accepts type
			// 2.
			return mShowType == 3 ? 7 : 2;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Missing arguments keep the main list: type 0 with no public id.
			mShowType = args.getInt(ARG_SHOW_TYPE, 0);
			mPublicId = args.getString(ARG_PUBLIC_ID);
		}
		// Built in onCreate, ahead of the listener and the loader that both use it.
		mDataHelper = new XTMessageDataHelper(getActivity(), mShowType, mPublicId);
		// Registered for the fragment's whole life and removed in onDestroy.
		EcLite.addListener(mGroupListListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context ctx = inflater.getContext();
		FrameLayout root = new FrameLayout(ctx);
		ListView listView = new ListView(ctx);
		TextView empty = new TextView(ctx);
		empty.setText(R.string.home_message_empty);
		empty.setGravity(Gravity.CENTER);
		root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The empty text overlays the list and ListView shows it only while the adapter has no
		// rows.
		listView.setEmptyView(empty);

		mAdapter = new XTGroupCursorAdapter(getActivity());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openGroup((Group) mAdapter.getItem(position));
			}
		});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the only loader here; initLoader reuses an existing loader with that id.
		LoaderManager.getInstance(this).initLoader(0, null, this);
		// Also requests fresh data from the server each time the activity is created.
		refreshFromServer();
	}

	@Override
	public void onDestroy() {
		EcLite.removeListener(mGroupListListener);
		super.onDestroy();
	}

	@Override
	public void onShowRepeat(Activity activity) {
		refreshFromServer();
	}

	/** 立即拉取一次会话列表增量 */
	private void refreshFromServer() {
		if (mShowType == 3) {
			if (!TextUtils.isEmpty(mPublicId)) {
				// The last fetch time makes the request incremental; an empty public id sends no
				// request.
				EcLite.delayGetPublicAccountGroupList(mPublicId, Cache.getGroupLastFetchTime(mPublicId), 0);
			}
		} else {
			// Other show types fetch using the last fetch time stored for getCurCust3gNo().
			EcLite.delayGetGroupList(
					Cache.getGroupLastFetchTime(ShellContextParamsModule.getInstance().getCurCust3gNo()), 0);
		}
	}

	private void openGroup(Group group) {
		// Clicks before attachment or on a missing row do nothing.
		if (group == null || mActivity == null) {
			return;
		}
		if (group.isInventGroup()) {
			// 折叠在一起的公共号
			ActivityIntentTools.gotoNewMsgFragmentAct(mActivity, 1);
		} else {
			ActivityIntentTools.checkForGotoPublicAccountChatAct(mActivity, group, mDataHelper, mPublicId);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return mDataHelper.getCursorLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor hands back the old cursor without closing it, leaving that to the loader.
		mAdapter.swapCursor(data);
		// Only the home activity has an unread badge to refresh.
		if (mActivity instanceof HomeMainFragmentActivity) {
			((HomeMainFragmentActivity) mActivity).refreshUnreadCount();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor reference when the loader resets its data.
		mAdapter.swapCursor(null);
	}
}
