/*
 * Shows the profile page of a public account and lets the user subscribe, unsubscribe and switch
 * push alerts for its conversation. Data arrives as intent extras; the account detail is either
 * passed in or fetched by id, and initValue then runs against it. initValue uses the cached
 * participant group to choose which admin and push rows to show, then posts a handler message, and
 * refUI fills the views from that message. The subscribe button's tag carries the current state (0
 * subscribed, 1 not); a click sends a request, and a successful reply updates both caches and
 * posts a fresh render. finish reports RESULT_OK once any subscribe change has succeeded.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.message.TogglePushRequest;
import com.dornemex.eas.eclite.message.TogglePushResponse;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountRequest;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

public class PublicInfoActivity extends SwipeBackActivity {

	private Activity ctx = this;
	
	private String userId = "";
	private String groupId = "";
	
	/**
	 * When true, the chat helpers finish this screen instead of opening a new ChatActivity, and
	 * unsubscribing also broadcasts a chat-close notice.
	 */
	private boolean isFromChat = false;

	private ImageView iv_userhead;

	private TextView public_info_name;
	private TextView public_info_jobTitle;
	private TextView public_info_department;
	
	private View lay_admin_show;
	private TextView tx_admin_summary;
	
	private LinearLayout view_news_lay;
	private LinearLayout ly_publicinfo;
	private Button public_attention_unfollow_btn;
	
	/**
	 * Set true after any successful subscribe or unsubscribe reply, whichever direction; finish
	 * reads it. The local of the same name in refUI is separate.
	 */
	public boolean isSubscribed = false;
	/**
	 * Participant group loaded from Cache for this account. When it is null the admin and push
	 * rows are hidden and remoteTogglePush does nothing.
	 */
	public Group group = null;
	private TextView tv_portal_app_detail;
	private TextView tv_introduce;
	
	/**
	 * 已关注
	 */
	public static final int subscribed = 0;
	/**
	 * 关注
	 */
	public static final int subscription = 1;
	
	
	private PersonDetail personDetail;
	
	private HashMap<String, PublicAccount> publicAccountMap = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be found before initViewsValue hides ly_publicinfo. initValue
		// runs last and is a no-op while the detail is still being fetched.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_xtpublic_info);
		
		initFindViews();
		initViewsValue();
		initViewsEvent();
		
		initValue();
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.publicinfo_tip);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
	
	private void initFindViews() {
		ly_publicinfo = (LinearLayout) findViewById(R.id.ly_publicinfo);
		view_news_lay = (LinearLayout) findViewById(R.id.view_news_lay);
		lay_admin_show = findViewById(R.id.lay_admin_show);
		tx_admin_summary = (TextView) findViewById(R.id.tx_admin_summary);
		public_info_name = (TextView) findViewById(R.id.public_info_name);
		public_info_jobTitle = (TextView) findViewById(R.id.public_info_jobTitle);
		public_info_department = (TextView) findViewById(R.id.public_info_department);
		iv_userhead = (ImageView) findViewById(R.id.iv_userhead);
		public_attention_unfollow_btn = (Button) findViewById(R.id.public_attention_unfollow_btn);
		tv_portal_app_detail = (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.portal_app_detail_con);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
	}
	
	private void initViewsValue() {
		Bundle data = getIntent().getExtras();
		userId = data.getString("userId");
		groupId = data.getString("groupId");
		isFromChat = data.getBoolean("isFromChat");	
		this.personDetail = (PersonDetail)data.getSerializable("personDetail");
		
		// Without a passed-in detail, content stays hidden until getPublicById's callback supplies
		// one and reruns initValue.
		if (!isCurrentUser() && this.personDetail == null) {
			ly_publicinfo.setVisibility(View.GONE);
			getPublicById(userId);
		}
		// For this one fixed account id the history entry is hidden; initValue also keeps the push
		// row hidden for the same id.
		if(this.userId.equals("XT-0060b6fb-b5e9-4764-a36d-e3be66276586")) view_news_lay.setVisibility(View.GONE);
	}	
	
	
	private void initViewsEvent() {
		view_news_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			    gotoPublicActivity();
			}
		});
	}
	
	private void initValue(){
		// Acts only for another user's account whose detail is loaded. It can run twice: once from
		// onCreate and once from the fetch callback.
		if(!this.isCurrentUser() && this.personDetail != null){

			String name = this.personDetail.name;
			
			//管理员身份
			if (!StringUtils.isBlank(this.personDetail.id)){
				this.group = Cache.loadParticipantGroup(this.personDetail.id);
			}
			
			if (this.group != null){
				// A manager value of 1 swaps the subscribe button for the admin summary. The
				// summary string is formatted with the account name in all three placeholders.
				if (this.group.manager == 1){
					lay_admin_show.setVisibility(View.VISIBLE);
					tx_admin_summary.setVisibility(View.VISIBLE);
					public_attention_unfollow_btn.setVisibility(View.GONE);
					String summary = this.getResources().getString(R.string.be_manager_tip,name,name,name);
					tx_admin_summary.setText(summary);
				}
				this.initPushText();
				// The push row is shown and made clickable only when remind is set; otherwise it
				// is hidden even though a group exists.
				if (this.personDetail.remind && !this.userId.equals("XT-0060b6fb-b5e9-4764-a36d-e3be66276586")){
					this.findViewById(R.id.enable_push).setVisibility(View.VISIBLE);
					this.findViewById(R.id.enable_push).setOnClickListener(togglePush);
				}
				else{
					this.findViewById(R.id.enable_push).setVisibility(View.GONE);
				}
			}else{
				lay_admin_show.setVisibility(View.GONE);
				tx_admin_summary.setVisibility(View.GONE);
				public_attention_unfollow_btn.setVisibility(View.VISIBLE);
				
				this.findViewById(R.id.enable_push).setVisibility(View.GONE);
			}
			
			// A subscribe value of 0 means subscribed, so it renders via refUI(0) with the undo
			// button; any other value renders via refUI(1).
			if (this.personDetail.subscribe == 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = OPERATION_INIT_INFO_DATA;
				mHandler.sendMessageDelayed(msg, 150);
			}else{			
				Message msg = mHandler.obtainMessage();
				msg.what = OPERATION_INIT_INFO_NO_DATA;
				mHandler.sendMessageDelayed(msg, 150);
			}
			//应用简介
			if(com.melvenix.android.util.StringUtils.hasText(personDetail.note) && !"null".equals(personDetail.note)) {
				tv_portal_app_detail.setText(personDetail.note);
			} else {
				tv_portal_app_detail.setText("");
				tv_introduce.setText(R.string.no_publicinfo_content);
			}
			
		}
	}
	
	private View.OnClickListener togglePush = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			remoteTogglePush();
		}
	};
	
	/**
	 * Requests the opposite of the current push state; for example, with push enabled it sends
	 * status 0. Only a successful reply changes the local group, and a failure just shows a toast.
	 */
	private void remoteTogglePush(){
		if (this.group != null){

			TogglePushRequest request = new TogglePushRequest();
			request.setGroupId(this.group.groupId);
			final int status = this.group.isEnablePush() ? 0 : 1;
			request.setStatus(status);
			NetInterface.doHttpRemote(this, request, new TogglePushResponse(), new AsynCallback<Response>(){
				@Override
				public void callback(Response r) {
					if (r.isSuccess()){
						if(status == 1) {
							Toast.makeText(PublicInfoActivity.this, R.string.push_enable, Toast.LENGTH_SHORT).show();
							TrackUtil.traceEvent(PublicInfoActivity.this, "session_settings_alert", "\u5df2\u5f00\u542f");
						} else {
							Toast.makeText(PublicInfoActivity.this, R.string.push_disenable, Toast.LENGTH_SHORT).show();
							TrackUtil.traceEvent(PublicInfoActivity.this, "session_settings_alert", "\u5df2\u5173\u95ed");
						}
						// XOR flips only bit 0x02 of status and leaves the other bits as they
						// were; the group is then re-cached and the icon redrawn from
						// isEnablePush.
						group.status ^= 0x02;
						Cache.cacheGroup(group);
						initPushText();
					}
					else{
						Toast.makeText(PublicInfoActivity.this, R.string.action_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void initPushText(){
		// Requires a non-null group. Both callers reach this only when a group is set.
		if (this.group.isEnablePush()) {
			ImageView iv = (ImageView) this.findViewById(R.id.enable_push_icon);
            iv.setImageResource(com.dornemex.eas.eclite.ui.R.drawable.check_on);
        }
        else {
        	ImageView iv = (ImageView) this.findViewById(R.id.enable_push_icon);
            iv.setImageResource(com.dornemex.eas.eclite.ui.R.drawable.check_off);
        }
	}

	private boolean isCurrentUser() {
		return userId.equals(Me.get().id);
	}
	
	
	static final int OPERATION_INIT_INFO_DATA = 16;
	static final int OPERATION_INIT_INFO_NO_DATA = 17;

	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that constructs the
	 * activity. It maps the two codes to refUI(0) or refUI(1).
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case OPERATION_INIT_INFO_NO_DATA: {
					refUI(1);
				}
					break;
				case OPERATION_INIT_INFO_DATA: {
					refUI(0);
				}
				break;
				default:
					break;
			}
		}
	};

	private void refUI(int subscribe) {
    	// 0 means subscribed: the button shows undo-favorite text on the disabled-look background,
    	// while 1 shows favorite text on the normal selector.
    	boolean isSubscribed = subscribe == 0 ? true : false;
		if(personDetail != null) {
			try {
				public_info_name.setText(personDetail.name);
				public_info_jobTitle.setText(personDetail.jobTitle);
				public_info_department.setText(personDetail.department);
	
				ImageLoaderUtils.displayCommonRadixAvatar(((PersonDetail) personDetail).photoUrl, iv_userhead,R.drawable.common_img_grouppic_normal);

				public_attention_unfollow_btn.setText(isSubscribed ? R.string.undo_favorite_text : R.string.favorite_text);
				// The tag keeps the state this render used, so the click handler knows which
				// direction to request.
				public_attention_unfollow_btn.setTag(subscribe);
				public_attention_unfollow_btn.setOnClickListener(unfollowOnClickListener);
				public_attention_unfollow_btn.setBackgroundResource(isSubscribed ? R.drawable.app_btn_add_disable : R.drawable.selector_app_btn_view);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	View.OnClickListener unfollowOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(personDetail != null) {
				// The tag holds a boxed int, so it is parsed through its string form.
				Integer tag = Integer.parseInt(String.valueOf(v.getTag()));
				
				//如果是取消关注，并且该公众号不允许取消关注，则提示
				if ((0 == tag) && (0 == personDetail.canUnsubscribe)){
					AndroidUtils.toastLong(getResources().getString(R.string.cancel_favorite_tip, personDetail.name));
				}else{
					remoteGetPublicAccountList(tag);
				}
			}
		}
	};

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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	public void finish() {
		// setResult must come before super.finish so the caller receives it. The back key also
		// ends up here through onKeyDown.
		if (isSubscribed) {
			//相当于返回true
			setResult(RESULT_OK);
		}
		super.finish();
		overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_left, com.dornemex.eas.eclite.ui.R.anim.out_to_right);
	}
	
	private void gotoPublicActivity() {
		Intent intent = new Intent();
		intent.setClass(this, PublicAccountHistoryActivity.class);
		intent.putExtra("pubaccId", personDetail.id);
		intent.putExtra("pubaccName", personDetail.name);
		intent.putExtra("groupId", groupId);
		startActivity(intent);
	}
	
	private void gotoGroupListActivity(Group group) {
		Intent intent = new Intent();
		intent.setClass(this, GroupListActivity.class);
		intent.putExtra("groupId", group.groupId);
		intent.putExtra("header", group);
		intent.putExtra("title", group.groupName);
		intent.putExtra("tag", group.subTag);
		// The single participant's id is added only when the group has exactly one participant.
		if (group.paticipant.size() == 1) {
			intent.putExtra("userId", group.paticipant.get(0).id);
		}
		startActivity(intent);
		overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right, com.dornemex.eas.eclite.ui.R.anim.out_to_left);
	}
	
	private void gotoChatActivity(Group group) {

		// From chat, finishing returns to the existing chat instead of stacking a second one.
		if (isFromChat){
			finish();
		}
		else{
			Intent intent = new Intent();
			intent.setClass(this, ChatActivity.class);
			intent.putExtra("groupId", group.groupId);;
			intent.putExtra("header", group);
			intent.putExtra("title", group.groupName);
			intent.putExtra("personDetail", this.personDetail);
			intent.putExtra("menu", (Serializable)group.menu);
			if (group.paticipant.size() == 1) {
				intent.putExtra("userId", group.paticipant.get(0).id);
			}
			startActivity(intent);
			overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right, com.dornemex.eas.eclite.ui.R.anim.out_to_left);
		}
	}
	
	private void gotoChatActivity(PersonDetail item) {
		if (isFromChat){
			finish();
		}
		else{
			Intent intent = new Intent();
			intent.putExtra("userId", item.id);
			intent.putExtra("header", item);
			intent.putExtra("title", item.name);
			intent.putExtra("personDetail", item);
			intent.putExtra("hasOpened", item.hasOpened());
			intent.putExtra("defaultPhone", item.defaultPhone);
			intent.putExtra("menu", (Serializable)item.menu);
			intent.setClass(this, ChatActivity.class);
			startActivity(intent);
			overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right, com.dornemex.eas.eclite.ui.R.anim.out_to_left);
		}
	}
	
    /**
     * subscribe is the current state taken from the button tag and is sent as the request data.
     * With no network nothing happens. Trace: tag 0 gives an ok reply, subscribe becomes 1, and
     * refUI(1) shows the favorite button. Non-ok replies are ignored without feedback.
     */
    private void remoteGetPublicAccountList(final int subscribe) {
    	if (AndroidUtils.System.isNetworkAvailable()) {
			  SubscribePublicAccountRequest req = new SubscribePublicAccountRequest();
			  req.setId(personDetail.id);
			  req.setData(subscribe);
			  SubscribePublicAccountResponse response = new SubscribePublicAccountResponse();
			  NetInterface.doHttpRemote(ctx, req, response, new AsynCallback<Response>(){
				  @Override
				  public void callback(Response r) {
					  if (r.isOk()){
						  Message msg = mHandler.obtainMessage();
						  if(subscribe == 0) {
						    personDetail.subscribe = subscription;
						    msg.what = OPERATION_INIT_INFO_NO_DATA;
							// When unsubscribing, the cached conversation is removed and the group
							// list is told to refresh. The chat-close broadcast carries this
							// screen's groupId extra, not group.groupId.
							if (group != null){
								GroupCacheItem.deleteGroup(group.groupId);
								
								//刷新会话列表
								Intent intent = new Intent("com.dornemex.xt.tab_group_list_ref");
								intent.putExtra("groupId", group.groupId);
								sendBroadcast(intent);
								
								if (isFromChat){
									//通知会话关闭
									Intent intent_ = new Intent("com.dornemex.xt.chatactivity_close");
									intent_.putExtra("groupId", groupId);
									sendBroadcast(intent_);
								}

							}
							
							TrackUtil.traceEvent(ctx, "pubacc_favorite_off");
						  } else if(subscribe == 1) {
							personDetail.subscribe = subscribed;
						    msg.what = OPERATION_INIT_INFO_DATA;
						    TrackUtil.traceEvent(ctx, "pubacc_favorite_on");
						  }
						  // Both caches receive the new subscribe value after either branch,
						  // before the delayed render is posted.
						  PublicAccountCacheItem.changeSubscribe(personDetail);
						  PersonCacheItem.changeSubscribe(personDetail);
						  
						  isSubscribed = true;
						  mHandler.sendMessageDelayed(msg, 150);
					  }
				  }
			  });
		}
    }
    /**
     * 按ID加载公众号详情并刷新页面
     * @param viewId
     */
	private void getPublicById(String viewId) {
		AppOperationsUtil.getPublicById(ctx, viewId, 0 , new AppOperationsUtil.Callback() {
			
			@Override
			public void onSuccess(PersonDetail item) {
				// A null item leaves the content hidden; initValue then does nothing because the
				// detail is still null.
				personDetail = item;
				if(personDetail != null) {
					ly_publicinfo.setVisibility(View.VISIBLE);
				}
				initValue();
			}
		});
	}
}
