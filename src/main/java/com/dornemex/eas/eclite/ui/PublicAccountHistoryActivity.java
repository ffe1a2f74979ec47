/*
 * Shows a public account's message history as a read-only chat list, fetched ten messages per page
 * from the server. onCreate reads the account id, display name and optional group id from the
 * intent, builds the adapter and requests the first page. A scroll listener requests each later
 * page, using the send time of the last cached message as the cursor. The static mAllMsgCache
 * mirrors what the adapter holds and drives paging, and the loading flag stops overlapping
 * requests. gotoNewsWebViewActivity opens a menu link either as a light app or as a web page whose
 * URL gets a freshly fetched open token appended.
 */
package com.dornemex.eas.eclite.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.WaterMarkListView;
import com.melvenix.android.util.KLog;
import com.dornemex.eas.eclite.message.openserver.GetPubTokenRequest;
import com.dornemex.eas.eclite.message.openserver.GetPubTokenResponse;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountHistoryRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountHistoryResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountHistoryActivity extends SwipeBackActivity {

	private WaterMarkListView listView;
	private View mNoNetworkToastView;
	private XTMessageAdapter msgAdapter;

	private String pubaccId;
	private String pubaccName;
	private String groupId="";
	
	/**
	 * Static, so it is shared by every instance; holds all fetched messages in arrival order, and
	 * its size gates scroll loading while its last item supplies the next page cursor.
	 */
	public static List<RecMessageItem> mAllMsgCache = null;
	/**
	 * Becomes true once a scroll-triggered page is requested, after which an empty page no longer
	 * shows the "no history" toast, so that toast only follows an empty first load.
	 */
	private boolean flag=false;
	/**
	 * True from the moment a request is sent until onLoadingFinish, so an idle scroll cannot start
	 * a second request for the same cursor.
	 */
	private boolean loading=false;
	private ProgressDialog mProgressDialog;
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// Gives the cache a fresh empty list, which makes the first request send an empty cursor.
		mAllMsgCache = new ArrayList<RecMessageItem>();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melvenix.client.R.layout.fag_xtchat_new);

		pubaccId = getIntent().getStringExtra("pubaccId");
		pubaccName = getIntent().getStringExtra("pubaccName");
		// A null or empty name falls back to the generic view-message title string.
		if(pubaccName==null||pubaccName.length()==0){
			mTitleBar.setTopTitle(getResources().getString(com.melvenix.client.R.string.view_message));
		}else{
			mTitleBar.setTopTitle(pubaccName);
		}
		groupId=getIntent().getStringExtra("groupId");
		initView();

		getPublicAccountHistory();
	}

	private void initView() {
		// Hides the input bar and unread indicator of the shared chat layout, leaving only the
		// message list.
		findViewById(com.melvenix.client.R.id.xt_chat_ll_bottom).setVisibility(
				View.GONE);
		findViewById(com.melvenix.client.R.id.chat_unread).setVisibility(
				View.GONE);

		listView = (WaterMarkListView) findViewById(R.id.listview);
		// Null and empty group ids both reach the adapter as an empty string.
		if(groupId==null||groupId.length()==0){
			msgAdapter = new XTMessageAdapter(this, pubaccId,"","");	
		}else{
			msgAdapter = new XTMessageAdapter(this, pubaccId,groupId,"");
		}
		msgAdapter.setShowTime(true);
		msgAdapter.setTimeAsc(false);
		listView.setAdapter(msgAdapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging only starts once more than 9 messages are cached, i.e. after at least one
				// full page of 10 has arrived.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&mAllMsgCache.size()>9){
					// 滚动到接近底部时加载下一页
					if (!loading && view.getLastVisiblePosition() > (mAllMsgCache.size()-2)) {
						flag=true;
						getPublicAccountHistory();
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is static, so clearing it here keeps stale messages from the next opened
		// account out of its paging.
		mAllMsgCache.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getPublicAccountHistory() {
		PublicAccountHistoryRequest historyRequest = new PublicAccountHistoryRequest();
		historyRequest.setCurrent3gNo(ShellSPConfigModule.getInstance()
				.getCust3gNo());
		historyRequest.setPubaccId(pubaccId);
		historyRequest.setCurrentUserId("");
		historyRequest.setPageSize(10);// 显示历史消息的数目
		// An empty cursor asks for the newest page; otherwise the sendTime of the last message
		// received continues the history from there.
		if (mAllMsgCache.size() == 0) {
			historyRequest.setLastUpdateTime("");
		} else {
			historyRequest.setLastUpdateTime(mAllMsgCache.get(mAllMsgCache.size() - 1).sendTime);
		}

		loading=true;
		final PublicAccountHistoryResponse historyResponse = new PublicAccountHistoryResponse();
		NetInterface.doHttpRemote(this, historyRequest, historyResponse,
				new AsynCallback<Response>() {

					@Override
					public void callback(Response r) {
						if (r.isOk()) {
							List<RecMessageItem> recMessageItems = historyResponse
									.getMessageItemList();
							// Messages go to the adapter and the cache in the same order, so cache
							// size keeps matching list positions for the scroll check.
							if (recMessageItems.size() > 0) {
								msgAdapter.appendAll(recMessageItems, false, 0);
								msgAdapter.notifyDataSetChanged();
								mAllMsgCache.addAll(recMessageItems);
							} else {
								// An empty page after scrolling just means the history is
								// exhausted, so it stays silent.
								if(!flag){
									Toast.makeText(PublicAccountHistoryActivity.this,
											PublicAccountHistoryActivity.this.getResources()
													.getString(com.melvenix.client.R.string.no_history_msg),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}, new LoadingCallback() {
					@Override
					public void onLoadingStart() {
					}

					@Override
					public void onLoadingFinish() {
						// Runs when loading finishes, whether or not the response was OK, so a
						// failed page can be retried by scrolling again.
						loading=false;
					}
				});
	}

	/**
	 * Waits 300 ms on the handler, then selects the last adapter row and clears the list's focus.
	 */
	private void scrollListviewToBottom() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(msgAdapter.getCount() - 1);
				listView.clearFocus();
			}
		}, 300L);
	}
	/**
	 * Created while the activity is constructed, so posted runnables run on that thread's looper.
	 */
	final Handler handler=new Handler();
	private void toastShow() {
		com.dornemex.eas.eclite.ui.utils.T.showShort(this, getResources().getString(com.melvenix.client.R.string.network_unavailable));
	}
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// The close action only reads the group id extra and acts on nothing.
			if (intent.getAction().equals("com.dornemex.xt.chatactivity_close")) {
				intent.getExtras().getString("groupId");
				
			} else if (intent.getAction().equals("light_app_share_chat")) { // 应用中心内分享消息
				// Sharing from the app centre closes this screen, skipping the call if it is
				// already finishing.
				if(!PublicAccountHistoryActivity.this.isFinishing()) {
					PublicAccountHistoryActivity.this.finish();
				}
			} else if (intent.getAction().equals("com.dornemex.xt.net_state")) { // 网络变化
				// Network changes toggle the no-network banner, but only when that view has been
				// set.
				if (mNoNetworkToastView != null) {
					if (NetworkStateReceiver.isNetworkAvailable()) {
						mNoNetworkToastView.setVisibility(View.GONE);
					} else {
						mNoNetworkToastView.setVisibility(View.VISIBLE);
					}
				}
			} else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
				KLog.i("ChatActivity", "[ACTION_NETWORK_CONNECTED]网络连接成功");
				if (mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.GONE) {
					mNoNetworkToastView.setVisibility(View.GONE);
				}
			}
		}
	};

	// 点击跳转
	private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
	/**
	 * A menu with a non-blank app id opens as a light app; otherwise a public token is requested
	 * and the URL opened as a web page.
	 */
	public void gotoNewsWebViewActivity(final XtMenu xtmenu, final String backName, final RecMessageItem recMsg, final Group group) {
		if (!StringUtils.isStickBlank(xtmenu.getAppid())) {
			LightAppJump.getTicketAndJumpFromPublic(this, xtmenu, backName, recMsg, group);
		} else {
			// The progress dialog is created once and reused on later clicks.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(AndroidUtils.s(R.string.gzit_loading_dialog_content));
			}
			mProgressDialog.show();

			final GetPubTokenRequest req = new GetPubTokenRequest();
			req.setDeviceid(shellContext.getDeviceID());
			// A blank menu id is sent as "pubmessagelink".
			req.setMenuid(!StringUtils.isStickBlank(xtmenu.getId()) ? xtmenu.getId() : "pubmessagelink");
			req.setOpentoken(HttpRemoter.openToken);
			req.setOpenid(Me.get().oId);
			// The public account id is the first group participant's id; without participants it
			// stays unset and is appended as whatever getPubaccid returns.
			if (group != null && group.paticipant != null && group.paticipant.size() > 0) {
				req.setPubaccid(group.paticipant.get(0).id);
			}
			NetInterface.doSimpleHttpRemoter(req, new GetPubTokenResponse(), new AsynCallback<Response>() {

				@Override
				public void callback(Response r) {
					// The dialog is dismissed before any branch, so every outcome clears it.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// On failure a menu with a URL still opens, just without token parameters;
					// with no URL the server error is shown.
					if (!r.isOk()) {
						if (StringUtils.isBlank(xtmenu.getUrl())) {
							ShellDialogUtils.alert(PublicAccountHistoryActivity.this, r.getError());
						} else {
							if (recMsg != null) {
							}
							LightAppJump.gotoNewsWebViewActivity(PublicAccountHistoryActivity.this, xtmenu.getUrl(), backName, xtmenu.getName(), recMsg, group);
						}
					} else {
						GetPubTokenResponse resp = (GetPubTokenResponse) r;
						String url = xtmenu.getUrl();
						// A blank URL on success opens nothing.
						if (StringUtils.isBlank(url)) {
							return;
						}
						if (url.contains("?")) {
							if (url.endsWith("?")) {
								url += "opentoken=" + resp.getOpentoken() + "&nonce=" + resp.getNonce() + "&timestamp=" + resp.getTimestamp() + "&openid=" + Me.get().oId + "&eid=" + Me.get().open_eid + "&pubaccid=" + req.getPubaccid();
							} else {
								url += "&opentoken=" + resp.getOpentoken() + "&nonce=" + resp.getNonce() + "&timestamp=" + resp.getTimestamp() + "&openid=" + Me.get().oId + "&eid=" + Me.get().open_eid + "&pubaccid=" + req.getPubaccid();
							}
						} else {
							url += "?opentoken=" + resp.getOpentoken() + "&nonce=" + resp.getNonce() + "&timestamp=" + resp.getTimestamp() + "&openid=" + Me.get().oId + "&eid=" + Me.get().open_eid + "&pubaccid=" + req.getPubaccid();
						}
						LightAppJump.gotoNewsWebViewActivity(PublicAccountHistoryActivity.this, url, backName, xtmenu.getName(), recMsg, group);
					}
				}
			});
		}
	}

}
