/*
 * Shows public accounts in a grid with two tabs: subscribed accounts (0) and accounts still open
 * for subscription (1). On start it fetches the list from the server if the last successful fetch
 * is a day old or more; otherwise it reads the cached list for the subscribed tab. The static
 * field subscri holds the current tab. Background threads and the network callback never touch
 * views directly: they post codes to mHandler, which reloads the adapter, clears it, or shows and
 * hides the progress dialog. Tapping a tile opens a chat, a group list or an info screen,
 * depending on the account's subscribe and manager fields.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.TrackUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.Serializable;
import java.util.List;

/**
 * Screen that lists public accounts and routes a tapped account to the matching chat or info
 * screen.
 */
public class PublicSubscriptionActivity extends SwipeBackActivity{
	/** 获取全部公共号列表 */
	static final int OPERATION_LIST_DATA = 17;
	/**
	 * Handler code that rereads the cached list for the tab in subscri on a background thread.
	 */
	static final int OPERATION_SUBSCRIBED_REF = 18;
	/**
	 * Handler code sent when the cache gives a null or empty list; it clears the grid.
	 */
	static final int OPERATION_LIST_DATA_NULL = 19;
	/**
	 * Handler codes for the loading dialog that gotoPublicActivity shows and hides around its
	 * cache lookup.
	 */
	static final int DIALOG_SHOW = 1;
	static final int DIALOG_HIDDEN = 0;
	/**
	 * Request code for the info screen, also reused as a handler code that only redraws the grid.
	 */
	public static final int REQ_SUBSCRI_ALL = 16;
	/**已订阅***/
	public static final int subscribed = 0;
	/***订阅号***/
	public static final int subscription = 1;
	/**
	 * Static, so the value is shared by every instance; finish and onDestroy reset it to 0 so the
	 * next launch starts on the subscribed tab.
	 */
	public static int subscri = subscribed;
	private LinearLayout btn_app_lay;
    private TextView btn_subscribed;
    private TextView btn_subscription;
    private View lineable;
    private View lined;
    private SubscriptionAdapter subscriptionAdapter;
    private GridView subscriptionGridview;
    /**
     * Context handed to the network call and the tracking event.
     */
    private Activity ctx = this;
	private ProgressDialog progressDialog = null;
	//超过一天才自动请求公共号列表（单位毫秒）
	public static final long last_interval_time = 24*3600*1000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melvenix.client.R.layout.act_public_subscription);
		progressDialog = new ProgressDialog(this);
		initControl();
		// Time of the last successful list fetch, stored per current customer number by
		// remoteGetPublicAccountList.
		long last_subscribe_public_time = ShellSPConfigModule.getInstance().fectchLong(ShellContextParamsModule.getInstance().getCurCust3gNo(), "last_subscribe_public_time");
		// The interval is 24*3600*1000 = 86,400,000 ms, so a gap of 90,000,000 ms triggers a
		// fetch. A successful fetch then posts OPERATION_SUBSCRIBED_REF, which loads the cache, so
		// only one of the two loading paths runs here.
		if(System.currentTimeMillis()-last_subscribe_public_time>=last_interval_time){
			remoteGetPublicAccountList();
		}else{
			try {
				initSubscribeList(subscribed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Highlights the subscribed tab to match subscri's starting value of 0.
		setBtnLeft();
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setRightBtnStatus(View.VISIBLE);
		getTitleBar().setRightBtnIcon(com.melvenix.client.R.drawable.selector_common_btn_refresh);
		getTitleBar().setTopTitle(com.melvenix.client.R.string.public_title);
		getTitleBar().setTopLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The refresh button fetches from the server every time, ignoring the one-day interval.
		getTitleBar().setTopRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				remoteGetPublicAccountList();
			}
		});
	}
	
	/**
	 * Posts the whole cached list, without filtering it by tab.
	 */
	public void initLocalData()
	{
		List<PersonDetail> publicAccountList = Cache.getAllPublicAccountList();
		mHandler.obtainMessage(OPERATION_LIST_DATA, publicAccountList).sendToTarget();
	}
	
	private void initControl() {
		subscriptionGridview = (GridView) findViewById(R.id.user_main_gridview);

		btn_app_lay = (LinearLayout) findViewById(com.melvenix.client.R.id.btn_app_lay);
		btn_app_lay.setFocusable(true);
		btn_app_lay.setFocusableInTouchMode(true);
		btn_app_lay.requestFocus();

		btn_subscribed = (TextView) findViewById(com.melvenix.client.R.id.add_the_app);
		btn_subscribed.setText(com.melvenix.client.R.string.subscripted_public);
		btn_subscription = (TextView) findViewById(com.melvenix.client.R.id.add_hot_app);
		btn_subscription.setText(com.melvenix.client.R.string.enable_subscripte_public);

		subscriptionAdapter = new SubscriptionAdapter(this);
		subscriptionGridview.setAdapter(subscriptionAdapter);

		btn_subscribed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBtnLeft();
				// Switches the tab, then posts a reload so the cache read goes through
				// initSubscribeList off the main thread.
				subscri = 0;
				mHandler.obtainMessage(OPERATION_SUBSCRIBED_REF).sendToTarget();
			}
		});
		btn_subscription.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBtnRight();
				subscri = 1;
				mHandler.obtainMessage(OPERATION_SUBSCRIBED_REF).sendToTarget();
			}
		});
		lineable = (View) findViewById(com.melvenix.client.R.id.line_able);
		lined = (View) findViewById(com.melvenix.client.R.id.line_ed);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EContactApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.activityResumed();
	}
	
	private void initBtn() {
		btn_subscribed.setTextColor(getResources().getColor(R.color.white));
		btn_subscribed.setBackgroundDrawable(getResources().getDrawable(com.melvenix.client.R.drawable.menu_btn_searchbg_left_down));
	}
	/**
	 * Marks the second tab as active: accent color on its text, its underline lineable shown, and
	 * lined hidden.
	 */
	private void setBtnRight(){
		btn_subscribed.setTextColor(getResources().getColor(com.melvenix.client.R.color.secondary_fc2));
		btn_subscription.setTextColor(getResources().getColor(com.melvenix.client.R.color.accent_fc5));
		lineable.setVisibility(View.VISIBLE);
		lined.setVisibility(View.INVISIBLE);
	}
	private void initBtnRight() {
		btn_subscription.setTextColor(getResources().getColor(R.color.white));
		btn_subscription.setBackgroundDrawable(getResources().getDrawable(com.melvenix.client.R.drawable.menu_btn_searchbg_right_down));
	}
	/**
	 * Mirror of setBtnRight: the subscribed tab gets the accent color and the lined underline.
	 */
	private void setBtnLeft(){
		btn_subscription.setTextColor(getResources().getColor(com.melvenix.client.R.color.secondary_fc2));
		btn_subscribed.setTextColor(getResources().getColor(com.melvenix.client.R.color.accent_fc5));
		lineable.setVisibility(View.INVISIBLE);
		lined.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and then nulled. The handler checks for null, so dialog messages
		// that arrive later are dropped.
		progressDialog.dismiss();
		progressDialog = null;
		subscri = 0;
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	@Override
	public void finish() {
		super.finish();
		subscri = 0;
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	/**
	 * Bound to the thread that builds the activity. All adapter and dialog changes go through
	 * here, posted from worker threads and the network callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATION_LIST_DATA:
				// msg.obj must hold a List<PersonDetail>; the cast is unchecked.
				List<PersonDetail> lst = (List<PersonDetail>) msg.obj;
				subscriptionAdapter.reload(lst);
				break;
			case OPERATION_LIST_DATA_NULL:
				subscriptionAdapter.removeAll();
				break;
			case REQ_SUBSCRI_ALL:
				subscriptionAdapter.notifyDataSetChanged();
				break;
			case OPERATION_SUBSCRIBED_REF:
				initSubscribeList(subscri);
				break;
			case DIALOG_HIDDEN:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case DIALOG_SHOW:
				if (progressDialog == null)
					break;
				progressDialog.setMessage(getResources().getString(com.melvenix.client.R.string.loading_date_tip));
				progressDialog.show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs the group lookup on a new thread and shows the loading dialog only for the length of
	 * the cache read. Navigation starts from that thread once the lookup returns.
	 */
	private void gotoPublicActivity(final PersonDetail person) {
		final String personid = person.id;

		new Thread() {
			public void run() {
				Looper.prepare();
				mHandler.sendEmptyMessage(DIALOG_SHOW);
				Group group = Cache.loadParticipantGroup(personid);
				Message msg = mHandler.obtainMessage();
				msg.what = DIALOG_HIDDEN;
				mHandler.sendMessage(msg);
				if (group != null) {
					// Fallback order for the public id: publicId, then the first of paticipantIds,
					// then the first participant's id. It stays "" when all of them are empty.
					String pubId = "";
					if (group.isPublicAccount()) {
						if(!TextUtils.isEmpty(group.publicId))
							pubId = group.publicId;
						else if (group.paticipantIds != null && group.paticipantIds.size() > 0)
							pubId = group.paticipantIds.get(0);
						else if (group.paticipant != null && group.paticipant.size() > 0)
							pubId = group.paticipant.get(0).id;
						
						// Sends an open request for the account. Both callbacks are empty, so the
						// reply does not change what happens next.
						HttpClientKDCommonPostPacket pa = AccountBusinessPacket.pubOpen(pubId);
						HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, PublicSubscriptionActivity.this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

							@Override
							public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
								
							}

							@Override
							public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {

							}
						});
						
					}
					
					// Group type 5 opens the group list screen; every other type opens the chat.
					if (group.groupType == 5) {
						gotoGroupListActivity(group);
						
					} else {
						gotoChatActivity(group);
						
					}
				} else {
					// No cached group exists: the request uses the person's own id, and the chat
					// is opened for the person rather than for a group.
					HttpClientKDCommonPostPacket pa = AccountBusinessPacket.pubOpen(person.id);
					HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, PublicSubscriptionActivity.this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

						@Override
						public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
							
						}

						@Override
						public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {

						}
					});
					gotoChatActivity(person);
				}
			};
		}.start();
	}

	/**
	 * Opens the chat for a cached group and passes the group as both header and menu source.
	 */
	private void gotoChatActivity(Group group) {
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("groupId", group.groupId);
		intent.putExtra("header", group);
		intent.putExtra("title", group.groupName);
		intent.putExtra("menu", (Serializable) group.menu);
		// userId is passed only when exactly one participant exists.
		if (group.paticipant.size() == 1) {
			intent.putExtra("userId", group.paticipant.get(0).id);
		}
		// Types 2 and above are treated as already opened. Lower types read the first participant,
		// so the list must then be non-empty.
		if (group.groupType >= 2){
			intent.putExtra("hasOpened", true);
		}else{
			intent.putExtra("hasOpened", group.paticipant.get(0).hasOpened());
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Opens only for a non-null person with hasOpened of 0 or more. The result comes back as
	 * REQ_SUBSCRI_ALL.
	 */
	private void gotoPublicInfoActivity(PersonDetail person) {
		if (null != person && person.hasOpened >= 0) {
			Intent intent = new Intent();
			intent.setClass(this, PublicInfoActivity.class);
			intent.putExtra("userId", person.id);
			intent.putExtra("personDetail", person);
			startActivityForResult(intent, REQ_SUBSCRI_ALL);
		}

	}

	public void gotoPublicAccountChatActivity(PersonDetail person) {
		ActivityIntentTools.gotoPublicAccountChatActivity(this, person.name, person.id);
	}
	
	private void gotoGroupListActivity(Group group) {
		Intent intent = new Intent();
		intent.setClass(this, GroupListActivity.class);
		intent.putExtra("groupId", group.groupId);
		intent.putExtra("header", group);
		intent.putExtra("title", group.groupName);
		intent.putExtra("tag", group.subTag);
		if (group.paticipant.size() == 1) {
			intent.putExtra("userId", group.paticipant.get(0).id);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Opens the chat for a person with no cached group, passing the person's menu, default phone
	 * and opened state.
	 */
	private void gotoChatActivity(PersonDetail item) {

		Intent intent = new Intent();
		intent.putExtra("userId", item.id);
		intent.putExtra("personDetail", item);
		intent.putExtra("title", item.name);
		intent.putExtra("hasOpened", item.hasOpened());
		intent.putExtra("defaultPhone", item.defaultPhone);
		intent.putExtra("menu", (Serializable) item.menu);
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_SUBSCRI_ALL:
			// A RESULT_OK from the info screen reloads the current tab, since a subscription may
			// have changed.
			if (RESULT_OK == resultCode) {
				initSubscribeList(subscri);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Reads the cache on a new thread for the given tab value (0 or 1) and hands the result to
	 * mHandler. A null and an empty list both clear the grid.
	 */
	private void initSubscribeList(final int subscribe){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				Looper.prepare();
				List<PersonDetail> personDetails = Cache.getSubscriptionAccountList(subscribe);
				if (personDetails != null && personDetails.size() > 0) {
					mHandler.obtainMessage(OPERATION_LIST_DATA, personDetails).sendToTarget();
				} else {
					mHandler.obtainMessage(OPERATION_LIST_DATA_NULL).sendToTarget();
				}
			}
		}).start();
	}
	
	
	/**
	 * Grid adapter that renders each account's avatar and name and attaches the tap routing.
	 */
	private class SubscriptionAdapter extends HeaderController.HeaderAdapter<PersonDetail> {
		public SubscriptionAdapter(Context context) {
			super(context, R.layout.public_subscription_girdview_item);
		}

		protected void render(final PersonDetail item, View view, int position) {
			// Looks up the three child views once per recycled view and keeps them in the view's
			// tag.
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.app_log_iv = (ImageView) view.findViewById(R.id.ic_app_ico);
				viewHolder.app_name_tv = (TextView) view.findViewById(R.id.ic_app_name);
				viewHolder.app_layout = (FrameLayout) view.findViewById(R.id.iv_app_layout);
				view.setTag(viewHolder);
			}
			// A null item leaves the tile's old image, text and listener in place.
			if (item != null) {
				ImageLoaderUtils.displayCommonRadixAvatar(item.photoUrl, viewHolder.app_log_iv, com.melvenix.client.R.drawable.common_img_people);
				
				viewHolder.app_name_tv.setText(item.name);
				viewHolder.app_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// subscribe 0 means subscribed. Manager 1 goes straight to the
						// public-account chat; other subscribed accounts go through the
						// cached-group lookup.
						if (item.subscribe == 0) { // 已订阅
							if (item.manager == 1) {
								gotoPublicAccountChatActivity(item);
							} else {
								gotoPublicActivity(item);
							}
						} else { // 未订阅
							// Accounts not yet subscribed open the info screen.
							gotoPublicInfoActivity(item);
						}
					}
				});
			}
		}

		class ViewHolder {
			View app_layout;
			ImageView app_log_iv; // icon
			TextView app_name_tv; // icon_name
		}
	}

	private void remoteGetPublicAccountList() {
		// Without a network the method returns silently, so the stored time stays old and the next
		// launch tries again.
		if (AndroidUtils.System.isNetworkAvailable()) {
			PublicAccountListRequest req = new PublicAccountListRequest();
			PublicAccountListResponse response = new PublicAccountListResponse();
			NetInterface.doHttpRemote(ctx, req, response, new AsynCallback<Response>() {

				@Override
				public void callback(Response result) {
					// Only a successful reply updates the timestamp and triggers a reload from the
					// cache. A failed reply leaves both the list and the time untouched.
					if (result.isOk()) {									
						ShellSPConfigModule.getInstance().putLong(ShellContextParamsModule.getInstance().getCurCust3gNo(), "last_subscribe_public_time", System.currentTimeMillis());
						mHandler.obtainMessage(OPERATION_SUBSCRIBED_REF).sendToTarget();
						TrackUtil.traceEvent(ctx, "contact_pubacc_refresh");
					}
				}
			});
		}
	}
}
