/*
 * Shows one status in full, with its relays, comments and likes in a paged list beneath it. The
 * status, two spacers and a tab header are added to the list as headers, and a second copy of the
 * tab header is pinned above the list. The two copies are swapped by scroll position and always
 * get the same counts. The status arrives in the intent or is fetched by id. Each list load sends
 * a request, parses the JSON off the UI thread, appends on the UI thread, then refetches the
 * counts. One adapter is pointed at whichever of the three lists is active, and currentLoadType,
 * currentBackCount and the loading footer's state together decide whether another page may load.
 */
package com.melvenix.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wps.moffice.demo.client.MOfficeClientService;
import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.GroupStatusDataHelper;
import com.melvenix.android.dao.StatusDataHelper;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.StatusCount;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.adapter.TimelineBodyBottomAdapter;
import com.melvenix.android.ui.baseview.impl.TimelineBodyHeaderView;
import com.melvenix.android.ui.baseview.impl.TimelineItemDetailsView;
import com.melvenix.android.ui.baseview.impl.TimelineItemFooterView;
import com.melvenix.android.ui.baseview.impl.TimelineItemView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Util;

/**
 * Registered as the refresh listener of the pull-to-refresh layout in onCreate, so a pull gesture
 * reaches onRefresh and reloads the first page of the active tab.
 */
public class TimeLineBodyFragmentActivity extends SwipeBackActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * These values arrive in the "TimelineFromType" extra; onWindowFocusChanged reads the value
	 * once and hands it to gotoShowList to choose the first list. SCHEME is also set by initStatus
	 * when the id comes from a URI.
	 */
	public static final int FROM_TYPE_TIMELINE_ITEM = 0;
	public static final int FROM_TYPE_TIMELINE_RELAY = 1;
	public static final int FROM_TYPE_TIMELINE_COMMENT = 2;
	public static final int FROM_TYPE_TIMELINE_INBOX = 3;
	public static final int FROM_TYPE_TIMELINE_SCHEME = 4;
	
    /**
     * Log tag passed to DebugTool.
     */
    private final String tag = "TimeLineBody";
    
	private PullToRefreshLayout mPullToRefreshLayout;

    //底部大view，包括三个头部，底部评论微博列表
    private RelativeLayout rlTimelineHeader;
    private ListView lvBottomList;
    private LinearLayout llTimelineFooter;
    
	//顶部微博布局，只展示微博信息
	private View statusView;
	/**
	 * Binds the status data into statusView, which sits at header index 1 of the list.
	 */
	private TimelineItemView mTimelineItemView;
	
	//微博转发、评论、赞三个头部总布局（有统计数量）
	private View headerView, headerViewNull, headerNullView1, headerNullView2;
	private RelativeLayout rlRelayBtn, rlCommentBtn, rlLikeBtn;
	private TextView tvRelayCount, tvCommentCount, tvLikeCount;
    /**
     * Header 1 wraps headerView inside the list and header 2 wraps the pinned rlTimelineHeader;
     * every count update and tab switch is applied to both so they never disagree.
     */
    private TimelineBodyHeaderView timelineBodyHeaderView1, timelineBodyHeaderView2;
    private TimelineBodyHeaderView.HeaderListener mHeaderListener;
	
	/**
	 * Page size for every request, and also the threshold that decides whether a further page is
	 * worth asking for.
	 */
	private final int MAX_LOAD_COUNT = 20;
	/**
	 * Size of the last page parsed for the active tab. Scroll paging continues only while this is
	 * at least MAX_LOAD_COUNT, i.e. the last page was full; a page of 7 stops further loads.
	 */
	private int currentBackCount = MAX_LOAD_COUNT;
	/**
	 * Per-tab copies of the last page size, restored into currentBackCount when the user switches
	 * tabs so each tab keeps its own end-of-data state.
	 */
	private int currentTmpCommentBackCount = MAX_LOAD_COUNT;
	private int currentTmpRelayBackCount = MAX_LOAD_COUNT;
	private int currentTmpLikeBackCount = MAX_LOAD_COUNT;
	
	//底部微博评论列表
	private View footerView;
	private LinearLayout llLvFooterTips, llLvFooterLoading, llLvFooterBottom;
	private TextView tvLvFooterTips, tvLvFooterBottom;
	private ImageView ivLvFooterHint;
    private ProgressBar mLoadingBar;
    
	/**
	 * One shared count object read by both tab headers; initBodyHeaderCount reuses it rather than
	 * replacing it.
	 */
	private StatusCount bodyHeaderCount;
	
	private final int LOADINT_TYPE_RELAY = 1;
	private final int LOADINT_TYPE_COMMENT = 0;
	private final int LOADINT_TYPE_LIKE = 2;
	/**
	 * Comment is the default tab, matching the adapter being built on mDatasComment.
	 */
	private int currentLoadType = LOADINT_TYPE_COMMENT;
	
	private int screenWidth = 0;
	/**
	 * Used only by getWasteHeight to size the filler under the list.
	 */
	private int screenHeight = 0;
	/**
	 * Created lazily by changeToRelayList, whereas the comment and like lists are created in
	 * initDefaultViews; the adapter shows exactly one of the three at a time.
	 */
	private List<com.melvenix.android.domain.Status> mDatasRelay;
    private List<com.melvenix.android.domain.Status> mDatasComment;
    private List<com.melvenix.android.domain.Status> mDatasLike;
    private TimelineBodyBottomAdapter mAdapter;
	
    /**
     * Null until it comes from the intent or loadServerStatus fills it; most list loads and menus
     * depend on it being set.
     */
    private com.melvenix.android.domain.Status mStatus= null;
	private String mStatusId = null;
	private String inboxId = ""; //收件箱id
	/**
	 * -1 means no pending initial list; onWindowFocusChanged resets it to -1 after use so the
	 * choice runs once.
	 */
	private int fromType = -1; //此变量主要区分从哪里发送过来
	
	/**
	 * Both dialogs are created on first use and reused, with their items rebuilt on every open.
	 */
	private DialogBottom mDialogMoreMenu = null;
	private DialogBottom mDialogListItem = null;

    private TimelineItemFooterView mTimelineItemFooterView;
    
    private View mLoadingFooterView;
    private LoadingFooter mLoadingFooter;
    
    /**
     * One-shot flag so fixedHeight is recomputed only the first time the list is scrolled past the
     * status.
     */
    private boolean isScrollResetHeight = false;
    
    /**
     * Stays null when the intent has no category and the status has no group id; the code here
     * checks for null before calling delete or update on it.
     */
    private AbstractDataHelper<com.melvenix.android.domain.Status> mDataHelper = null;
    private String mCategory = null;
    
    private OfficeService mService; 
	boolean isBind = false;
	/**
	 * When the office service connects, its interface is handed to the status view and the
	 * adapter. If the adapter does not exist yet, initDefaultViews passes mService to it on
	 * creation.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = OfficeService.Stub.asInterface(service);
			isBind = true;
			if(mTimelineItemView != null)
				mTimelineItemView.setOfficeService(mService);
			if(mAdapter != null)
				mAdapter.serOfficeService(mService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBind = false;
			mService = null;
		}
	};
	
	/**
	 * 绑定服务
	 * @return
	 */
	private boolean bindOfficeService() {
		// Builds the bind intent from an action name plus a "DisplayView" extra.
		Intent intent = new Intent();
		intent.setAction("cn.wps.moffice.service.ProOfficeService");
		intent.putExtra("DisplayView", true);// 指定是否需要显示View
		// From Android 5.0 the platform rejects implicit service intents in bindService, so the
		// package is set explicitly on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.setPackage("com.kingsoft.moffice_pro");
		}

		// If the bind cannot start, the connection is unbound and false is returned; onResume
		// retries on the next resume because isBind stays false.
		if (!bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			unbindService(connection);
			return false;
		}
		return true;
	}
	
	private int maxItemCount = 20;
	private int mContentHeight = -1;
	
	/**
	 * Order matters here. initStatus runs before initLayout because the status view and footer
	 * view receive mDataHelper when they are constructed. Screen metrics are read before any
	 * fixedHeight call. Without a status object, the status is fetched with isRefresh false, so
	 * the pull-refresh spinner is left alone.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_timeline_body);
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("melvenix.status.mode.reply");
		filter.addAction("com.melvenix.status.sendresult");		
		// The receiver listens for connectivity changes and two app actions, but onReceive acts
		// only on the reply action; it is unregistered in onDestroy.
		registerReceiver(myBroadcastReceiver, filter);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		mPullToRefreshLayout.setOnRefreshListener(this);

		initStatus(getIntent());
		initLayout();
		setScreenWidthandHeight();
		if (mStatus == null) 
			loadServerStatus(mStatusId, inboxId, false);
		else {
			initStatusView(mStatus);
		}
		initListener();		
	}
	
	/**
	 * The bind is retried on every resume while not bound and the enterprise office app is
	 * installed. Its client service is started first, then bound.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!isBind && Util.isInstallEnterpriseWps()){
			/** 启动WPS后台服务，并绑定服务 **/
			Intent intent = new Intent(this, MOfficeClientService.class);
			startService(intent);
			bindOfficeService();
		}
	}

	/**
	 * Reads the status object, its id, the inbox id and the origin type from extras; a missing
	 * origin type defaults to ITEM.
	 */
	private void initStatus(Intent intent) {
		if (intent != null) {
			mStatus = (com.melvenix.android.domain.Status) intent.getSerializableExtra("TimelineStatus");
			mStatusId = intent.getStringExtra("TimelineStatusId");
			inboxId = intent.getStringExtra("InboxId");
			fromType = intent.getIntExtra("TimelineFromType", FROM_TYPE_TIMELINE_ITEM);
			
			// With no id extra, the id comes from the "id" query parameter of the intent URI, and
			// the origin becomes SCHEME.
			if(mStatusId == null) {
				Uri uri = intent.getData();
				if(uri != null) {
					mStatusId = uri.getQueryParameter("id");
					fromType = FROM_TYPE_TIMELINE_SCHEME;	
				}
			}
			
			mCategory = intent.getStringExtra("TimelineCategory");
			// Picks the local store. A category extra selects a StatusDataHelper;
			// StatusCategory.valueOf throws IllegalArgumentException for a name that is not a
			// constant. Otherwise a group store is used when the status has a group id, and with
			// neither the helper stays null.
			if(VerifyTools.isEmpty(mCategory)) {
				if(mStatus != null && !VerifyTools.isEmpty(mStatus.groupId))
					mDataHelper = new GroupStatusDataHelper(this, mStatus.groupId);
			} else
				mDataHelper = new StatusDataHelper(this, StatusCategory.valueOf(mCategory));
		}
	}

	/**
	 * Finds the fixed views and inflates the list footer without a parent. The LoadingFooter view
	 * is created here, but it is only added into the footer's loading row by initDefaultViews.
	 */
	@Override
	protected void initLayout() {
		mLoadingFooter = new LoadingFooter(this);
		mLoadingFooter.setState(State.Idle);
		
		mLoadingFooterView = mLoadingFooter.getView();
		mLoadingBar = (ProgressBar) mLoadingFooterView
				.findViewById(R.id.progressBar);

		rlTimelineHeader = (RelativeLayout) findViewById(R.id.timeline_body_header);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_body_lv_footer_all, null);
		llLvFooterTips = (LinearLayout) footerView.findViewById(R.id.timeline_body_lv_footer);
		tvLvFooterTips = (TextView) footerView	.findViewById(R.id.timeline_body_lv_tv_tips);
		ivLvFooterHint = (ImageView) footerView	.findViewById(R.id.timeline_body_lv_iv);
		llLvFooterLoading = (LinearLayout) footerView.findViewById(R.id.timeline_body_lv_load);
		llLvFooterBottom = (LinearLayout) footerView.findViewById(R.id.timeline_body_lv_bottom);
		tvLvFooterBottom = (TextView) footerView.findViewById(R.id.timeline_body_lv_bottom_tv);
		
		lvBottomList = (ListView) findViewById(R.id.timeline_body_lv_comments);
		
		llTimelineFooter = (LinearLayout) findViewById(R.id.timeline_item_footer);
	
		initDefaultViews();
	}

    /**
     * Exposes the title bar from the base class so callers can reach it.
     */
    @Override
    public TitleBar getTitleBar() {
    	return mTitleBar;
    }
    
	/**
	 * The right title button opens the same menu as a long press on the status.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getString(R.string.timeline_body_title));
		mTitleBar.setRightBtnIcon(R.drawable.common_btn_more_press);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenuDialog();				
			}
		});
	}
	
	/**
	 * Rebuilds the menu items on each call and does nothing while mStatus is null.
	 */
	private void showMoreMenuDialog() {
		if(mStatus != null) {
			if(mDialogMoreMenu == null) {
				mDialogMoreMenu = new DialogBottom(this);
			}
			List<Integer> itemIDs = new ArrayList<Integer>();
			// When the limit-share setting is "1", the copy and task entries are left out; the
			// relay copy entry appears only when the status has a retweeted status.
			if(!"1".equals(ShellSPConfigModule.getInstance().getLimitMobileShare())){
				itemIDs.add(R.string.timeline_menu_goto_task);
				itemIDs.add(R.string.timeline_menu_copy_content);
				if(mStatus.retweeted_status != null)
					itemIDs.add(R.string.timeline_menu_copy_relay_content);
			}
			// Sharing to a session is offered only for statuses outside a group, and deletion only
			// when the author id matches the signed-in user. Refresh and cancel are always
			// present.
			if(VerifyTools.isEmpty(mStatus.getGroupId()))
				itemIDs.add(R.string.timeline_menu_share_to_session);
			if(mStatus.isFavorited)
				itemIDs.add(R.string.timeline_menu_favorite_cancel);
			else
				itemIDs.add(R.string.timeline_menu_favorite);			
			if(mStatus.user.id.equals(UserPrefs.getUser().id)) {
				itemIDs.add(R.string.timeline_menu_delete);
			}
			itemIDs.add(R.string.timeline_menu_refresh);
			itemIDs.add(R.string.timeline_menu_cancel);
			mDialogMoreMenu.setItemStrsAndListeners(itemIDs, new DialogBottom.DialogBottomItemStrIDsListener() {
				@Override
				public void onItemStrClick(int itemStrID) {
					switch(itemStrID) {
					case R.string.timeline_menu_copy_content:
						ActivityUtils.copyText(TimeLineBodyFragmentActivity.this, mStatus.getText());
						break;
					case R.string.timeline_menu_copy_relay_content:
						ActivityUtils.copyText(TimeLineBodyFragmentActivity.this, mStatus.retweeted_status.getText());
						break;
					case R.string.timeline_menu_share_to_session:
						ActivityIntentTools.gotoPersonContactsSelectAndShare(TimeLineBodyFragmentActivity.this, mStatus);
						break;
					// Both favorite labels go to the same call, which toggles based on the status
					// state.
					case R.string.timeline_menu_favorite:
					case R.string.timeline_menu_favorite_cancel:
						StatusUtil.commitFavoriteOrNot(TimeLineBodyFragmentActivity.this, mStatus, null, mDataHelper);
						break;
					case R.string.timeline_menu_delete:
						// Ownership is checked again when the item is clicked, before the delete
						// call.
						if(mStatus.user.id.equals(UserPrefs.getUser().id)) {
							StatusUtil.deleteStatus(TimeLineBodyFragmentActivity.this, mStatus, new StatusUtil.StatusItemDeleteListener() {
								@Override
								public void onDialogDeleteOK(com.melvenix.android.domain.Status status) {
									// After a confirmed delete, the status is removed from the
									// local store when there is one; then the page closes after a
									// 500 ms delay.
									if(mDataHelper != null)
										mDataHelper.delelteItem(status);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											scrollToFinishActivity();
										}
									}, 500);
								}

								@Override
								public void onDialogDeleteFailed(
										com.melvenix.android.domain.Status status) {

								}
							}, mDataHelper);
						}
						break;
					case R.string.timeline_menu_refresh:
						// A refresh already in progress is not started twice. Otherwise the
						// spinner is shown by hand, since this path bypasses the pull gesture.
						if (!mPullToRefreshLayout.isRefreshing()) {
							mPullToRefreshLayout.setRefreshing(true);
							refreshDatas();							
						}
						break;
					case R.string.timeline_menu_goto_task:
						ActivityIntentTools.gotoTaskActivity(TimeLineBodyFragmentActivity.this, mStatus);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Inflates a fresh spacer on each call, with its divider row forced visible; the list needs
	 * two separate instances.
	 */
	private View getNullHeaderForDiver() {
		View headNullView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_item_null_header, null);
		View tvDiver = (View) headNullView.findViewById(R.id.timeline_item_null_header_ll);
		tvDiver.setVisibility(View.VISIBLE);
		return headNullView;
	}
	
	/**
	 * 加载主界面
	 */
	private void initDefaultViews() {
		//为了+微博的头部的分隔线，增加空布局
		headerNullView1 = getNullHeaderForDiver();
		// Header order builds list positions 0 to 3: spacer 0, status 1, spacer 2, tab header 3.
		// showList selects 3 and the scroll listener tests positions 1 and 2 against this order.
		// The false flag keeps headers from being selectable.
		lvBottomList.addHeaderView(headerNullView1, null, false);
		
		//微博
		statusView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_item, null);
		// The status view receives mDataHelper here, which is why initStatus must run first.
		mTimelineItemView = new TimelineItemView(this, statusView, R.layout.fag_timeline_item, false, mDataHelper);
		mTimelineItemView.setIfInTimelineList(false);
		mTimelineItemView.setOnLongClickListener(new TimelineItemDetailsView.OnViewLongClickListener() {
			@Override
			public void onLongClick() {
				showMoreMenuDialog();
			}
		});
		lvBottomList.addHeaderView(statusView, null, false);
		
		mHeaderListener = new TimelineBodyHeaderView.HeaderListener() {

			@Override
			public void onRelayClick() {
				changeToRelayList();
			}

			@Override
			public void onLikeClick() {
				changeToLikeList();
			}

			@Override
			public void onCommentClick() {
				changeToCommentList();
			}
		};
		
		//每条微博转发等数量布局
		headerNullView2 = getNullHeaderForDiver();
		lvBottomList.addHeaderView(headerNullView2, null, false);
		// Must run before headerView is added as a header at position 3, because header 1 inflates
		// headerView; before that call headerView is null.
		initTimelineBodyHeaderView1();
		initTimelineBodyHeaderView2();	
		// Placeholder in the page layout that is always toggled opposite to the in-list
		// headerView.
		headerViewNull = findViewById(R.id.timeline_body_null_header_ll);
		lvBottomList.addHeaderView(headerView, null, false);
		
		mDatasComment = new ArrayList<com.melvenix.android.domain.Status>();
		// The adapter starts on the comment list. Its boolean is true only for comments, matching
		// changeToCommentList, while relay and like pass false.
		mAdapter = new TimelineBodyBottomAdapter(this, mDatasComment, true);
		mDatasLike = new ArrayList<com.melvenix.android.domain.Status>();
		lvBottomList.setAdapter(mAdapter);
		if(mService != null)
			mAdapter.serOfficeService(mService);
				
		// The LoadingFooter view goes inside the list footer, so load progress appears at the end
		// of the rows.
		llLvFooterLoading.addView(mLoadingFooterView);
		lvBottomList.addFooterView(footerView, null, false);
		
		//初始化底部布局
		mTimelineItemFooterView = new TimelineItemFooterView(this, llTimelineFooter, R.layout.fag_timeline_item_footer, mDataHelper);
		mTimelineItemFooterView.setIfInTimelineList(false);
		// A like from the bottom bar updates only the shared like count and redraws both headers,
		// without reloading anything.
		mTimelineItemFooterView.setTimelineItemFooterListener(new TimelineItemFooterView.TimelineItemFooterListener() {
			@Override
			public void onLikeClicked(String likeCount) {
				bodyHeaderCount.setLikeCount(likeCount);
				timelineBodyHeaderView1.getDataView(bodyHeaderCount);
				timelineBodyHeaderView2.getDataView(bodyHeaderCount);
			}
		});
		
		//滑动监听事件
		initListScrollListener();
	}
	
	/**
	 * Fills the status view, copies counts into the shared object, and redraws both headers and
	 * the bottom bar. The bar is told whether the status belongs to a group. A null status changes
	 * nothing.
	 */
	public void initStatusView(com.melvenix.android.domain.Status status) {
		if(status != null) {
			mTimelineItemView.getDataView(status);
			
			initBodyHeaderCount(status);
	   		timelineBodyHeaderView1.getDataView(bodyHeaderCount);
    		timelineBodyHeaderView2.getDataView(bodyHeaderCount);

    		mTimelineItemFooterView.setIfFromGroup(!VerifyTools.isEmpty(status.groupId));
    		mTimelineItemFooterView.getDataView(status);
		}
	}
	
	/**
	 * Reuses one StatusCount so the footer listener and the delete callback, which edit
	 * bodyHeaderCount, keep writing to the object the headers show.
	 */
	private void initBodyHeaderCount(com.melvenix.android.domain.Status status) {
		if(bodyHeaderCount == null)
			bodyHeaderCount = new StatusCount();
		bodyHeaderCount.setRelayCount(status.postCount);
		bodyHeaderCount.setCommentCount(status.replyCount);
		bodyHeaderCount.setLikeCount(status.likeCount);
	}
	
	/**
	 * Idempotent: the header is built and headerView inflated only on the first call.
	 */
	private void initTimelineBodyHeaderView1() {
		if (timelineBodyHeaderView1 == null) {
			headerView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_body_header, null);
			timelineBodyHeaderView1 = getTimelineBodyHeaderView(headerView);
		}
	}

	private void initTimelineBodyHeaderView2() {
		if (timelineBodyHeaderView2 == null)
			timelineBodyHeaderView2 = getTimelineBodyHeaderView(rlTimelineHeader);
	}
	
	/**
	 * Both headers use the same layout id and listener; they differ only in the root view they
	 * wrap.
	 */
	private TimelineBodyHeaderView getTimelineBodyHeaderView(View defaultView) {
		return new TimelineBodyHeaderView(this, defaultView, R.layout.fag_timeline_body_header, mHeaderListener);
	}

	/**
	 * The initial list is chosen on the first focus gain rather than in onCreate. By then the
	 * window is laid out, so the getHeight values that fixedHeight and getWasteHeight read are
	 * measured. fromType is reset afterwards so later focus changes do nothing.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		DebugTool.info("onWindowFocusChanged", "onWindowFocusChanged == " + hasFocus);
		if(hasFocus && fromType != -1) {
			gotoShowList(fromType);
			fromType = -1;
		}
	}
	
	/**
	 * The switch goes ahead when the footer is neither loading nor at its end, or when the target
	 * tab differs from the current one. Example: while comments load, tapping relay proceeds, but
	 * tapping comment again is ignored.
	 */
	private void changeToRelayList() {
		if ((mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd)
				|| (LOADINT_TYPE_RELAY != currentLoadType)) {
			DebugTool.info("changeToRelayList");
			currentLoadType = LOADINT_TYPE_RELAY;
			// Restores this tab's saved last-page size so scroll paging resumes with the right
			// end-of-data state.
			currentBackCount = currentTmpRelayBackCount;
			timelineBodyHeaderView1.showRelay();
			timelineBodyHeaderView2.showRelay();
			if (mDatasRelay == null) {
				mDatasRelay = new ArrayList<com.melvenix.android.domain.Status>();
			}
			mAdapter.setDatas(mDatasRelay, false);
			notifyDataSetChanged(mDatasRelay, true);
			
			// Unlike the comment and like switches, the first relay page loads whenever the relay
			// list is empty, without checking the footer state again.
			if(mDatasRelay.size() == 0) {
				changeFooterLoad(LOADINT_TYPE_RELAY);	
				loadRelayFirstPage();
			}
		}
	}

	/**
	 * Same guard as the relay switch; the first page loads only if the list is empty and the
	 * footer is neither loading nor at its end.
	 */
	private void changeToCommentList() {
		if ((mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd)
				|| (currentLoadType != LOADINT_TYPE_COMMENT)) {
			DebugTool.info("changeToCommentList");
			currentLoadType = LOADINT_TYPE_COMMENT;
			currentBackCount = currentTmpCommentBackCount;
			timelineBodyHeaderView1.showComment();
			timelineBodyHeaderView2.showComment();
			if (mDatasComment == null)
				mDatasComment = new ArrayList<com.melvenix.android.domain.Status>();
			mAdapter.setDatas(mDatasComment, true);
			notifyDataSetChanged(mDatasComment, true);
			if (mLoadingFooter.getState() != State.Loading
					&& mLoadingFooter.getState() != State.TheEnd) {
				if(mDatasComment.size() == 0) {
					changeFooterLoad(LOADINT_TYPE_COMMENT);
					loadCommentFirstPage();
				}
			}
		}
	}

	/**
	 * Same flow as the comment switch, applied to the like list.
	 */
	private void changeToLikeList() {
		if ((mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd)
				|| (LOADINT_TYPE_LIKE != currentLoadType)) {
			DebugTool.info("changeToCommentList");
			currentLoadType = LOADINT_TYPE_LIKE;
			currentBackCount = currentTmpLikeBackCount;
			timelineBodyHeaderView1.showLike();
			timelineBodyHeaderView2.showLike();
			if (mDatasLike == null)
				mDatasLike = new ArrayList<com.melvenix.android.domain.Status>();
			mAdapter.setDatas(mDatasLike, false);
			notifyDataSetChanged(mDatasLike, true);
			if (mLoadingFooter.getState() != State.Loading
					&& mLoadingFooter.getState() != State.TheEnd) {
				if(mDatasLike.size() == 0) {
					changeFooterLoad(LOADINT_TYPE_LIKE);
					loadLikeFirstPage();
				}
			}
		}
	}
	
	/**
	 * Page 1 with isRefresh true, so a non-empty result replaces the like list; nothing is
	 * requested while mStatus is null.
	 */
	private void loadLikeFirstPage() {
		if (mStatus != null) {
			Paging paging = new Paging(1, MAX_LOAD_COUNT, "", "");
			loadLikeDatas(mStatus.id, paging, true);
		}
	}

	/**
	 * Shows the footer with the loading text and sets the Loading state, which blocks further
	 * scroll paging until the response is handled.
	 */
	private void loadLikeDatas(String id, Paging paging, final boolean isRefresh) {
		footerView.setVisibility(View.VISIBLE);
		llLvFooterTips.setVisibility(View.VISIBLE);
		ivLvFooterHint.setVisibility(View.INVISIBLE);
		tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
		mLoadingFooter.setState(State.Loading);
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.getLikes(id,
				paging);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						p,
						MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

							@Override
							public void onSuccess(int requestId,
							        HttpClientKDCommonGetPacket packet) {
								final JSONArray ja = packet.mJsonArray;
								AsyncTaskUtils.executeAsyncTask(
										new AsyncTask<Object, Object, Object>() {
											@Override
											protected Object doInBackground(Object... params) {
												// The JSON is parsed off the UI thread, and the page
												// size is recorded in both the like counter and the
												// shared counter read by scroll paging.
												List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status.listFromJson(ja);
												if(ss != null) {
													currentTmpLikeBackCount = ss.size();
													currentBackCount = currentTmpLikeBackCount;
												}
												return ss;
											}

											@Override
											protected void onPostExecute(Object result) {
												super.onPostExecute(result);
												@SuppressWarnings("unchecked")
												List<com.melvenix.android.domain.Status> ss = (List<com.melvenix.android.domain.Status>) result;
												// On refresh the list is cleared only when the new
												// page has items, so an empty or unparsable page
												// keeps the rows already shown.
												if (ss != null && ss.size() > 0) {
													if (isRefresh)
														mDatasLike.clear();
													mDatasLike.addAll(ss);
												}
												hideLoadingFooter();
												if (isRefresh)
													mPullToRefreshLayout.setRefreshComplete();
												// The adapter is refreshed only if the like tab is
												// still active, because the user may have switched
												// tabs while the request ran.
												if (currentLoadType == LOADINT_TYPE_LIKE) {
													notifyDataSetChanged(mDatasLike, true);
												}
											}
										});
								// Counts are refetched after every successful page, in parallel
								// with the parsing above.
								loadCounts(mStatus, isRefresh);
							}

							@Override
							public void onFail(int requestId,
							        HttpClientKDCommonGetPacket packet,
							        final AbsException exception) {
								// On failure the footer goes back to Idle through the delayed
								// setState with 3000; an empty active like list then shows the
								// load-failed text.
								mLoadingFooter.setState(State.Idle, 3000);
								if (isRefresh)
									mPullToRefreshLayout.setRefreshComplete();
								if (currentLoadType == LOADINT_TYPE_LIKE) {
									notifyDataSetChanged(mDatasLike, false);
								}
							}

						});
	}
	
	/**
	 * Prepares the footer for a first-page load by showing the tips row and loading text. The hint
	 * image is hidden when the list is empty, which is always the case from the callers here.
	 */
	private void changeFooterLoad(int type) {
		llLvFooterTips.setVisibility(View.VISIBLE);
		ivLvFooterHint.setVisibility(View.VISIBLE);
		switch(type) {
		case LOADINT_TYPE_COMMENT:
			if(mDatasComment.size() == 0) {
				ivLvFooterHint.setVisibility(View.INVISIBLE);
			} else 
				ivLvFooterHint.setImageResource(R.drawable.status_img_nocomment_normal);
			break;
		case LOADINT_TYPE_RELAY:
			if(mDatasRelay.size() == 0) {
				ivLvFooterHint.setVisibility(View.INVISIBLE);
			} else 
				ivLvFooterHint.setImageResource(R.drawable.status_img_nofoward_normal);
			break;
		case LOADINT_TYPE_LIKE:
			if(mDatasLike.size() == 0) {
				ivLvFooterHint.setVisibility(View.INVISIBLE);
			} else 
				ivLvFooterHint.setImageResource(R.drawable.status_img_nocomment_normal);
			break;
		}
		tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
	}
	
	/**
	 * 根据来源类型展示对应列表
	 */
	private void gotoShowList(int fromType) {
		// INBOX and SCHEME only log here; for them the list is loaded by returnLoadStatusOK once
		// the status has been fetched.
		switch(fromType) {
		case FROM_TYPE_TIMELINE_ITEM:
			loadCommentFirstPage();
			break;
		case FROM_TYPE_TIMELINE_RELAY:
			showListRelays();
			break;
		case FROM_TYPE_TIMELINE_COMMENT:
			showListComments();
			break;
		case FROM_TYPE_TIMELINE_INBOX:
			DebugTool.info(tag, "得先去取status对象");
			break;
		case FROM_TYPE_TIMELINE_SCHEME:
			DebugTool.info(tag, "得先去取status对象");
			break;
		}
	}
	
	private void showList() {
		// Pads the list first so there is enough content below for the selection to put the tab
		// header at the top. Position 3 is headerView, after spacer, status and spacer, so the
		// status scrolls out of view; the pinned header then replaces the in-list one.
		fixedHeight();
		lvBottomList.setSelection(3);
		rlTimelineHeader.setVisibility(View.VISIBLE);
		headerViewNull.setVisibility(View.VISIBLE);
		headerView.setVisibility(View.INVISIBLE);
	}
	
	//直接跳转到转发列表
	private void showListRelays() {
		// Opens straight onto the relay list, with the tab header pinned at the top.
		DebugTool.info(tag, "showListRelays");
		changeToRelayList();
		showList();
	}
	
	//直接跳转到评论列表
	private void showListComments() {
		// Same as showListRelays, for the comment list.
		DebugTool.info(tag, "showListComments");
		changeToCommentList();
		showList();
	}
	
	/**
	 * 获取LV中所有item的高度，如果高度超过废弃高度，则取满一个高度所需要的item
	 * @return
	 */
	private int getLVItemsHeight() {
		// Adds up the measured heights of the adapter rows plus dividers, stopping once the total
		// reaches the waste height. The number of rows that took is stored in maxItemCount, and
		// later calls with that many rows return the waste height without measuring. Example:
		// waste 1000 and rows of 300 reach 1200 at i = 3, so maxItemCount becomes 4.
		int result = 0;
		if(mAdapter != null) {
			int currentCount = mAdapter.getCount();
			if(currentCount >= maxItemCount){
				result = getWasteHeight();
				return result;
			}
			
			int len = mAdapter.getCount();
			for(int i = 0; i < len; i++) {
				View listItem = mAdapter.getView(i, null, lvBottomList);
				// measure(0, 0) passes UNSPECIFIED specs in both directions, so each row reports
				// its natural size.
				listItem.measure(0, 0);
				int list_child_item_height = listItem.getMeasuredHeight() + lvBottomList.getDividerHeight();
				result += list_child_item_height;
				if(result >= getWasteHeight()) {
					maxItemCount = i + 1;
					break;
				}
			}
		}
		DebugTool.info("height", "getLVItemsHeight == " + result);
		return result;
	}
	
	/**
	 * 获取废弃高度，从屏幕高度中去掉状态栏、标题栏、底部微博布局等高度
	 * @return
	 */
	private int getWasteHeight() {
		// Computed once and cached: screen height minus status bar, title bar, bottom bar, spacer
		// 2 and the tab header. Example: 1920 - 75 - 144 - 120 - 20 - 100 = 1461. A value computed
		// before layout uses zero heights and stays cached.
		if(mContentHeight == -1) {
			int statusBarHeight = ActivityIntentTools.getWindowStatusBarHeight(this);
			int titleBarHeight = ActivityIntentTools.getTitleBarHeight(this);
			mContentHeight = screenHeight - statusBarHeight - titleBarHeight - llTimelineFooter.getHeight() - headerNullView2.getHeight() - headerView.getHeight();
		}
		return mContentHeight;
	}
	
	/**
	 * 获取应该填充的高度
	 */
	private int getFixedHeight() {
		// Space left below the rows inside the waste height, clamped to 0 when the rows already
		// fill it.
		int lvItemsHeight = getLVItemsHeight(); 
		int fixedHeight = getWasteHeight() - lvItemsHeight;
		if(fixedHeight <= 0) fixedHeight = 0;
		return fixedHeight;
	}
	
	/**
	 * 根据Item高度和顶部header高度，计算空布局的高度将其填充
	 */
	private void fixedHeight() {
		// Sizes the bottom filler so that rows plus filler fill the area under the tab header,
		// which lets the tab header reach the top even when there are only a few rows. A visible
		// tips row counts toward the fill. Example: 1461 - 600 of rows - 200 of tips gives 661.
		int result = getFixedHeight();
		if(llLvFooterTips.getVisibility() == View.VISIBLE) {
			result -= llLvFooterTips.getHeight();
		}
		//如果为<=0，则顶部或者底部需要滑动
		if(result <= 0) result = 0;
		ViewGroup.LayoutParams params = tvLvFooterBottom.getLayoutParams();
		params.height = result;
		tvLvFooterBottom.setLayoutParams(params);
	}
	
	/**
	 * 对微博进行评论，如果存在评论，则传递给评论的id
	 * @param mStatus
	 */
	private void gotoComment(com.melvenix.android.domain.Status mStatus) {
        // Mode 1 opens the composer as a comment. The parameter shadows the field, so this.mStatus
        // is the page's status.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        // On the relay tab the tapped relay is itself a status, so the comment targets it
        // directly; on the comment tab it targets the page's status, with the tapped comment's id
        // as the reply target.
        if(LOADINT_TYPE_RELAY == currentLoadType) {
	        bundle.putString("statusid", mStatus.id);
        } else {
	        bundle.putString("statusid", this.mStatus.id);
	        bundle.putString("commentid", mStatus.id);
        }
        
        bundle.putString("groupid", mStatus.groupId);
        bundle.putString("groupname", mStatus.groupName);
        bundle.putString("name", mStatus.getUser().getScreenName());
        ActivityIntentTools.gotoActivityForResultWithBundle(this, StatusNewActivity.class, bundle,
        		Properties.requestCode_comment);
    }
	
	/**
	 * 对微博进行转发
	 * @param mStatus
	 */
    private void gotoRelay(com.melvenix.android.domain.Status mStatus) {
        // Mode 2 opens the composer as a relay of the tapped status.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 2);
        bundle.putString("statusid", mStatus.id);
        // When the tapped status is itself a relay, the draft is prefilled with "//@name:text".
        // The root status's author and text become the quoted origin; otherwise the tapped status
        // is the origin.
        if (mStatus.getRetweeted_status() != null) {
            bundle.putString("content",
                    "//@" + mStatus.getUser().getScreenName() + ":"
                            + mStatus.text);
            bundle.putString("name", mStatus.getRetweeted_status().getUser()
                    .getScreenName());
            bundle.putString("originContent", mStatus.getRetweeted_status().getUser().getScreenName() + ":" + mStatus.getRetweeted_status().getText());
        } else {
            bundle.putString("name", mStatus.getUser().getScreenName());   
            bundle.putString("originContent", mStatus.getUser().getScreenName() + ":" + mStatus.getText());
        }
        ActivityIntentTools.gotoActivityForResultWithBundle(this, StatusNewActivity.class, bundle,
        		Properties.requestCode_forward);
    }
	
	@Override
	protected void initListener() {
		// List positions include the 4 headers, so the adapter index is the position minus the
		// header count. Example: position 5 is item 1. Headers and footer were added as not
		// selectable, so only rows reach this code.
		lvBottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showBottomListMenuDialog((com.melvenix.android.domain.Status) mAdapter.getItem(position - lvBottomList.getHeaderViewsCount()));
			}
			
		});
	}
	
	/**
	 * 点击listview item时的选项菜单
	 * @param mStatus
	 */
	private void showBottomListMenuDialog(final com.melvenix.android.domain.Status mStatus) {
		// Menu items depend on the active tab. On the like tab the method returns before showing
		// anything. The relay tab offers details, copy, comment and relay; the comment tab offers
		// user info, copy, task, comment, and delete for the user's own comment. Copy and task
		// follow the same share-limit setting as the top menu.
		if(mStatus != null) {
			if(mDialogListItem == null) {
				mDialogListItem = new DialogBottom(this);
			}
			List<Integer> itemIDs = new ArrayList<Integer>();
			if(LOADINT_TYPE_RELAY == currentLoadType) {
				itemIDs.add(R.string.timeline_menu_details);
				if(!"1".equals(ShellSPConfigModule.getInstance().getLimitMobileShare())){
					itemIDs.add(R.string.timeline_menu_copy_content);
				}
				itemIDs.add(R.string.timeline_menu_comment);
				itemIDs.add(R.string.timeline_menu_relay);
			} else if(LOADINT_TYPE_COMMENT == currentLoadType) {
				itemIDs.add(R.string.timeline_menu_userinfo);
				if(!"1".equals(ShellSPConfigModule.getInstance().getLimitMobileShare())){
					itemIDs.add(R.string.timeline_menu_copy_content);
					itemIDs.add(R.string.timeline_menu_goto_task);
				}
				itemIDs.add(R.string.timeline_menu_comment);
				if(mStatus.user.id.equals(UserPrefs.getUser().id)) {
					itemIDs.add(R.string.timeline_menu_delete);
				}
			} else
				return;
			itemIDs.add(R.string.timeline_menu_cancel);
			mDialogListItem.setItemStrsAndListeners(itemIDs, new DialogBottom.DialogBottomItemStrIDsListener() {
				@Override
				public void onItemStrClick(int itemStrID) {
					switch(itemStrID) {
					case R.string.timeline_menu_details:
						// Opens another detail page for the tapped relay, passing the same local
						// store.
						ActivityIntentTools.gotoTimelineBodyActivity(TimeLineBodyFragmentActivity.this, mStatus, FROM_TYPE_TIMELINE_ITEM, mDataHelper);
						break;
					case R.string.timeline_menu_comment:
						if(mStatus != null) {
							gotoComment(mStatus);
						}
						break;
					case R.string.timeline_menu_relay:
						gotoRelay(mStatus);
						break;
					case R.string.timeline_menu_copy_content:
						if(mStatus != null) {
							ActivityUtils.copyText(TimeLineBodyFragmentActivity.this, mStatus.getText());
						}
						break;
					case R.string.timeline_menu_userinfo:
						ActivityIntentTools.gotoUserInfoActivity(TimeLineBodyFragmentActivity.this, mStatus.user);
						break;
					case R.string.timeline_menu_delete:
						if(mStatus.user.id.equals(UserPrefs.getUser().id)) {
							StatusUtil.deleteComment(TimeLineBodyFragmentActivity.this, mStatus, new StatusUtil.DeleteCommentListener() {
								@Override
								public void onDeleteOK(com.melvenix.android.domain.Status status) {
									// After a comment is deleted on the server, it is removed
									// locally. The comment count is reduced by one, never below 0;
									// for example "1" becomes "0" and "0" stays "0".
									mDatasComment.remove(mStatus);
									notifyDataSetChanged(mDatasComment, true);

		                            // The count string must be a decimal integer, since
		                            // Integer.parseInt throws NumberFormatException otherwise.
		                            int commentCount = Integer.parseInt(bodyHeaderCount.getCommentCount());
		                            if (--commentCount < 0) {
		                                commentCount = 0;
		                            }
		                            bodyHeaderCount.setCommentCount(String
		                                    .valueOf(commentCount));
		                    		timelineBodyHeaderView1.getDataView(bodyHeaderCount);
		                    		timelineBodyHeaderView2.getDataView(bodyHeaderCount);
		                    		
		                    		// The new counts are copied into the page's status and, when
		                    		// there is a local store, saved so lists elsewhere show them.
		                    		TimeLineBodyFragmentActivity.this.mStatus.updateCounts(bodyHeaderCount);
		                    		if(mDataHelper != null){
		                    			mDataHelper.update(TimeLineBodyFragmentActivity.this.mStatus);
		                    		}
								}
								@Override
								public void onDeleteFailed(com.melvenix.android.domain.Status status) {
									DebugTool.info(tag, "删除失败");
								}
							});
						}
						break;
					case R.string.timeline_menu_goto_task:
						if(mStatus != null) {
							ActivityIntentTools.gotoTaskActivity(TimeLineBodyFragmentActivity.this, mStatus);
						}
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Only the reply action triggers a reload of the active tab; the other registered actions
	 * reach this receiver but change nothing.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("melvenix.status.mode.reply")) {
				refreshDatas();
			}
		}
	};
	
	/**
	 * Undoes the registration from onCreate, and unbinds only when a connection is live, because
	 * unbinding a connection that is not bound throws.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReceiver);
		if (isBind)
			unbindService(connection);
	}

	/**
     * ListView的滑到监听事件，在此用作于底部上拉加载更多
     */
    private void initListScrollListener() {
    	// Swaps headers by the first visible position. At 0 or 1 the status is on screen, so the
    	// in-list tab header shows and the pinned one hides. From 2 on, the pinned header shows
    	// and its in-list twin is hidden but keeps its space.
    	lvBottomList.setOnScrollListener(new AbsListView.OnScrollListener() {
    		
    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    		}

    		@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
    			if(firstVisibleItem <= 1) {
    				rlTimelineHeader.setVisibility(View.GONE);
    				headerView.setVisibility(View.VISIBLE);
    				headerViewNull.setVisibility(View.GONE);
    			} else {
    				rlTimelineHeader.setVisibility(View.VISIBLE);
    				headerView.setVisibility(View.INVISIBLE);
    				headerViewNull.setVisibility(View.VISIBLE);
    				
    				// The first scroll past the status redoes the filler height once, since layout
    				// heights may have changed after the first fit.
    				if(firstVisibleItem >= 2 && !isScrollResetHeight) {
    					isScrollResetHeight = true;
    					fixedHeight(); //滚动后重新设置底部可显示高度
    				}
    			}
    			// No status means there is no id to page against.
    			if (mStatus == null) {
    				DebugTool.info(tag, "onScroll can load...");
    				return;
     			}
    			
                // 判断是否到底部也就是加载更多数据
    				if (RuntimeConfig.isNetworkAvailable()
    						&& mLoadingFooter.getState() != State.Loading
    						&& mLoadingFooter.getState() != State.TheEnd) {
    					if (!mPullToRefreshLayout.isRefreshing()) {
    						if ((firstVisibleItem + visibleItemCount >= totalItemCount)
    								&& (totalItemCount != 0)
    								&& (totalItemCount != lvBottomList.getHeaderViewsCount()
    										+ lvBottomList.getFooterViewsCount())
    								&& (currentBackCount >= MAX_LOAD_COUNT)) {
    							// Next page number from the rows already loaded. Example: 40 rows
    							// give 40 / 20 + 1 = page 3.
    							Paging paging = new Paging(mAdapter.getCount()/MAX_LOAD_COUNT + 1, MAX_LOAD_COUNT, "", "");
    							switch (currentLoadType) {
    							case LOADINT_TYPE_COMMENT:
    								loadCommentDatas(mStatus.getId(), paging, false);
    								break;
    							case LOADINT_TYPE_RELAY:
    								loadRelayDatas(mStatus.getId(), paging, false);
    								break;
    							case LOADINT_TYPE_LIKE:
    								loadLikeDatas(mStatus.getId(), paging, false);
    								break;
    							}
    						} else {
								// When no page is loading, the footer is hidden if the active list
								// has rows and shown when it is empty, so the empty-list message
								// stays visible.
								switch (currentLoadType) {
								case LOADINT_TYPE_COMMENT:
									if(mDatasComment.size() > 0)
										footerView.setVisibility(View.GONE);
									else
										footerView.setVisibility(View.VISIBLE);
									break;
								case LOADINT_TYPE_RELAY:
									if(mDatasRelay.size() > 0)
										footerView.setVisibility(View.GONE);
									else
										footerView.setVisibility(View.VISIBLE);
									break;
								case LOADINT_TYPE_LIKE:
									if(mDatasLike.size() > 0)
										footerView.setVisibility(View.GONE);
									else
										footerView.setVisibility(View.VISIBLE);
									break;
								}
    						}
    					}
    				}
    		}
		});
    }
	
	/**
	 * 使适配器适配listview数据，并根据list的大小是否超过预留空间，来决定
	 * 显示列表加载进度或者隐藏进度布局
	 * @param lists
	 * @param isSuccess 适配器刷新数据时，根据返回结果情况，显示相应提示信息文案
	 */
	private void notifyDataSetChanged(List<com.melvenix.android.domain.Status> lists, boolean isSuccess) {
		// For an empty list the tips row shows "no items" after a successful load and "load
		// failed" after a failure, using the wording of the active tab. A non-empty list hides the
		// row. The filler is refitted after every change, because row count affects the space to
		// fill.
		if(lists.size() == 0) {
			llLvFooterTips.setVisibility(View.VISIBLE);
			ivLvFooterHint.setVisibility(View.VISIBLE);
			switch(currentLoadType) {
			case LOADINT_TYPE_COMMENT:
				if(isSuccess) {
					tvLvFooterTips.setText(R.string.timeline_body_lv_tips_no_comment);
				} else  {
					tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loaded_failed);
				}
				break;
			case LOADINT_TYPE_RELAY:
				if(isSuccess) {
					tvLvFooterTips.setText(R.string.timeline_body_lv_tips_no_relay);
				} else  {
					tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loaded_failed);
				}
				break;
			case LOADINT_TYPE_LIKE:
				if(isSuccess) {
					tvLvFooterTips.setText(R.string.timeline_body_lv_tips_no_like);
				} else {
					tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loaded_failed);
				}
				break;
			}
		} else {
			llLvFooterTips.setVisibility(View.GONE);
			tvLvFooterTips.setText("");
		}
		mAdapter.notifyDataSetChanged();
		
		fixedHeight();
	}
	
	// 获取屏幕的宽度和高度
	private void setScreenWidthandHeight() {
		// Reads the display size in pixels; heightPixels is the starting value for getWasteHeight.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	}
	
	private void refreshDatas() {
		// Before any status exists, a refresh fetches the status itself; afterwards it reloads
		// page 1 of the active tab.
		if (mStatus == null) {
			loadServerStatus(mStatusId, inboxId, true);
		} else {
			switch (currentLoadType) {
			case LOADINT_TYPE_COMMENT:
					loadCommentFirstPage();
				break;
			case LOADINT_TYPE_RELAY:
				loadRelayFirstPage();
				break;
			case LOADINT_TYPE_LIKE:
				loadLikeFirstPage();
				break;
			}
		}
	}

	/**
	 * Pull gesture entry point; the load methods call setRefreshComplete to close it.
	 */
	@Override
    public void onRefresh() {
		refreshDatas();
	}
	
	/**
	 * 获取微博转发、评论、赞数量
	 * @param status
	 * @param isRefresh
	 */
	private void loadCounts(final com.melvenix.android.domain.Status status, final boolean isRefresh) {
		// Fetches the three counts; a null status does nothing.
		if(status != null) {
			HttpClientKDCommonGetPacket p = StatusBusinessPacket.getCounts(status.id);
			HttpManager
			.getInstance()
			.getConcurrentEngineManager()
			.putHttpEngine(
					p,
					MelvenixApplication.getContext(),
					new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
						
						@Override
						public void onSuccess(int requestId,
						        HttpClientKDCommonGetPacket packet) {
							final JSONArray ja = packet.mJsonArray;
							DebugTool.info(tag, "loadCounts onSuccess == " + ja.toString());
							AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
								@Override
								protected Object doInBackground(Object... params) {
									// Only the first element of the returned array is read. The
									// counts are copied into the status and saved off the UI
									// thread; the headers are redrawn on the UI thread.
									StatusCount count = new StatusCount(ja.optJSONObject(0));
									status.updateCounts(count);
									if(mDataHelper != null)
										mDataHelper.update(status);
									return null;
								}
								
								@Override
								protected void onPostExecute(Object o) {
									super.onPostExecute(o);
									initBodyHeaderCount(status);
                    		        timelineBodyHeaderView1.getDataView(bodyHeaderCount);
                    		        timelineBodyHeaderView2.getDataView(bodyHeaderCount);
								}
							});
						}
						
						@Override
						public void onFail(int requestId,
						        HttpClientKDCommonGetPacket packet,
						        AbsException exception) {
							// A failure only logs, so the headers keep their previous counts.
							DebugTool.info(tag, "loadCounts onFail == ");
						}
						
					});
		}
	}
	
	/**
	 * 加载某条微博转发列表
	 * @param id 要加载的微博id
	 * @param paging 加载第几页、其他更多选项数据
	 * @param isRefresh 是否从下拉多刷新过来的刷新
	 */
	private void loadRelayDatas(String id, Paging paging, final boolean isRefresh) {
		// Same flow as loadLikeDatas for the relay list: loading state, request, parse off the UI
		// thread, append, then a count refetch.
		DebugTool.info(tag, "loadRelayDatas");
		footerView.setVisibility(View.VISIBLE);
		llLvFooterTips.setVisibility(View.VISIBLE);
		ivLvFooterHint.setVisibility(View.INVISIBLE);
		tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
		mLoadingFooter.setState(State.Loading);
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.getForwards(id,
				paging);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

							@Override
							public void onSuccess(int requestId,
							        HttpClientKDCommonGetPacket packet) {
								final JSONArray ja = packet.mJsonArray;
								DebugTool.info(tag, "onSuccess " + ja.toString());
								AsyncTaskUtils
										.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

											@Override
											protected Object doInBackground(
													Object... params) {
												List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status
														.listFromJson(ja);
												if(ss != null) {
													currentTmpRelayBackCount = ss.size();
													currentBackCount = currentTmpRelayBackCount;
												}
												return ss;
											}

											@Override
											protected void onPostExecute(
											        Object o) {
												super.onPostExecute(o);
												@SuppressWarnings("unchecked")
												List<com.melvenix.android.domain.Status> ss = (List<com.melvenix.android.domain.Status>) o;
												// As with likes, a refresh replaces the list only
												// when the new page has items.
												if (ss != null && ss.size() > 0) {
													if (isRefresh)
														mDatasRelay.clear();
													mDatasRelay.addAll(ss);
												}
												hideLoadingFooter();
												if (isRefresh)
													mPullToRefreshLayout.setRefreshComplete();

												// The adapter is refreshed only if the relay tab is
												// still the active one.
												if (currentLoadType == LOADINT_TYPE_RELAY) {
													notifyDataSetChanged(mDatasRelay, true);
												}
											}

										});
								loadCounts(mStatus, isRefresh);
							}

							@Override
							public void onFail(int requestId,
							        HttpClientKDCommonGetPacket packet,
							        AbsException exception) {
								DebugTool.info(tag, "onFail ");
								mLoadingFooter.setState(State.Idle, 3000);
								if (isRefresh)
									mPullToRefreshLayout.setRefreshComplete();
								if (currentLoadType == LOADINT_TYPE_RELAY) {
									notifyDataSetChanged(mDatasRelay, false);
								}
							}
						});
	}
    
	/**
	 * 加载第一页评论
	 */
	private void loadCommentFirstPage() {
		// Requires mStatus to be non-null, because its id is read directly, with no null check as
		// loadLikeFirstPage has.
		Paging paging = new Paging(1, MAX_LOAD_COUNT, "", "");
		loadCommentDatas(mStatus.id, paging, true);
	}
	
	/**
	 * 加载第一页转发
	 */
	private void loadRelayFirstPage() {
		// Same precondition as loadCommentFirstPage: mStatus must already be set.
		Paging paging = new Paging(1, MAX_LOAD_COUNT, "", "");
		loadRelayDatas(mStatus.id, paging, true);
	}
	
	/**
	 * 加载某条微博评论列表
	 * @param id 要加载的微博id
	 * @param paging 加载第几页、其他更多选项数据
	 * @param isRefresh 是否从下拉多刷新过来的刷新
	 */
	private void loadCommentDatas(String id, Paging paging, final boolean isRefresh) {
		// Same flow as the relay and like loads, for the comment list.
		DebugTool.info(tag, "loadCommentDatas");
		footerView.setVisibility(View.VISIBLE);
		llLvFooterTips.setVisibility(View.VISIBLE);
		ivLvFooterHint.setVisibility(View.INVISIBLE);
		tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
		mLoadingFooter.setState(State.Loading);
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.getComments(id,
				paging);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

							@Override
							public void onSuccess(int requestId,
							        HttpClientKDCommonGetPacket packet) {
								final JSONArray ja = packet.mJsonArray;
								DebugTool.info(tag, "onSuccess " + ja.toString());
								AsyncTaskUtils
										.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

											@Override
											protected Object doInBackground(
													Object... params) {
												List<com.melvenix.android.domain.Status> ss = com.melvenix.android.domain.Status
														.listFromJson(ja);
												if(ss != null) {
													currentTmpCommentBackCount = ss.size();
													currentBackCount = currentTmpCommentBackCount;
												}
												return ss;
											}

											@Override
											protected void onPostExecute(
											        Object o) {
												super.onPostExecute(o);
												@SuppressWarnings("unchecked")
												List<com.melvenix.android.domain.Status> ss = (List<com.melvenix.android.domain.Status>) o;
												// A refresh that returns items replaces the comment
												// list; an empty page leaves the current rows in
												// place.
												if (ss != null && ss.size() > 0) {
													if (isRefresh)
														mDatasComment.clear();
													mDatasComment.addAll(ss);
												}
												hideLoadingFooter();
												if (isRefresh)
													mPullToRefreshLayout.setRefreshComplete();

												// Refreshes the adapter only when the comment tab is
												// still active.
												if (currentLoadType == LOADINT_TYPE_COMMENT) {
													notifyDataSetChanged(mDatasComment, true);
												}
											}

										});
								loadCounts(mStatus, isRefresh);
							}

							@Override
							public void onFail(int requestId,
							        HttpClientKDCommonGetPacket packet,
							        AbsException exception) {
								DebugTool.info(tag, "onFail ");
								mLoadingFooter.setState(State.Idle, 3000);
								if (isRefresh)
									mPullToRefreshLayout.setRefreshComplete();
								if (currentLoadType == LOADINT_TYPE_COMMENT) {
									notifyDataSetChanged(mDatasComment, false);
								}
							}
						});
	}
    
    private void hideLoadingFooter() {
    	DebugTool.info(tag, "hideLoadingFooter");
    	// Idle lets scroll paging start the next page.
    	mLoadingFooter.setState(State.Idle);
    }
    
    /**
     * Closes the loading dialog, frees the footer, ends any pull refresh and shows a failure
     * toast.
     */
    private void returnLoadStatusFailed(boolean isRefresh) {
    	DebugTool.info(tag, "returnLoadStatusFailed");
		LoadingDialog.getInstance().dismissLoading();
		hideLoadingFooter();
		if(isRefresh)
			mPullToRefreshLayout.setRefreshComplete();
		ToastUtils.showMessage(this, R.string.refresh_list_failed);
    }
    
    /**
     * Once the status has arrived, the page is filled and comments page 1 is loaded, whatever tab
     * was requested.
     */
    private void returnLoadStatusOK(boolean isRefresh) {
    	if(isRefresh)
    		mPullToRefreshLayout.setRefreshComplete();
		LoadingDialog.getInstance().dismissLoading();
		
   		initStatusView(mStatus);
   		loadCommentFirstPage();
    }
	
	private void loadServerStatus(String statusId, String inboxId,
			final boolean isRefresh) {

		// Shows a loading dialog that returnLoadStatusOK or returnLoadStatusFailed dismisses.
		LoadingDialog.getInstance().showLoading(this, getString(R.string.is_uploading), true, false);
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.showStatus(
				statusId, inboxId);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

							@Override
							public void onSuccess(int requestId,
							        HttpClientKDCommonGetPacket packet) {
								JSONObject json = packet.mJsonObject;
								DebugTool.info(tag, "loadServerStatus == "
										+ json);
								if (json != null) {
									try {
										// If the constructor throws, mStatus keeps its old value.
										// This method runs only while mStatus is null, so it stays
										// null and the failure path runs.
										mStatus = new com.melvenix.android.domain.Status(json);
									} catch (WeiboException e) {
										e.printStackTrace();
									}
				                    if (mStatus == null)
				                    	returnLoadStatusFailed(isRefresh);
				                    else 
				                    	returnLoadStatusOK(isRefresh);
				                } else
				                	returnLoadStatusFailed(isRefresh);
							}

							@Override
							public void onFail(int requestId,
							        HttpClientKDCommonGetPacket packet,
							        AbsException exception) {
								DebugTool.info(tag, "loadServerStatus == " + exception.msg);
								returnLoadStatusFailed(isRefresh);
							}

						});
	}
	
}
