/*
 * Shows one vote: it renders any locally cached copy first, then refreshes from the server, caches
 * the result and lets the user pick items and submit them. initDatas looks up the cache and hands
 * off to loadDataFromServer. loadVoteDetail and autoSetControlsAndDetail turn the current mVote
 * into the text, the item list and the button states. onItemClick and onClick collect the
 * selection, and sendVote posts it. A successful vote is cached, raises a notification and opens a
 * share prompt; either prompt choice reloads the vote from the server.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.VoteDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.domain.Vote;
import com.melvenix.android.domain.VoteItem;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.VoteListItemAdapter;
import com.melvenix.android.ui.fragment.TopicTimelineFragmentActivity;
import com.melvenix.android.ui.fragment.UserInfoFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.NotificationUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for list-item taps and for the refresh and vote buttons, telling them
 * apart by the view it receives.
 */
public class VoteDetailActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,
										View.OnClickListener {
	/**
	 * Holds the latest request packets; recentPostPacket is reused for both vote submission and
	 * sharing.
	 */
	private HttpClientKDCommonGetPacket recentGetPacket;
	private HttpClientKDCommonPostPacket recentPostPacket;
	
	private static final String TAG="VoteDetailActivity";
	private TextView tvCount, tvTime, tvCheckType, tvContent;
	private Button btnReflash, btnVote;
	private ListView vote_listView;
	private View voteListHeader;
	
	/**
	 * Read from the launching intent; it drives the cache lookup and every server request, and the
	 * cache lookup is skipped when it has no text.
	 */
	String voteId;
	
	RelativeLayout containerBody, bomm;
	LinearLayout containerBody_del_backPic;
	
	/**
	 * Each submission appends the chosen items' contents to this, each followed by a comma.
	 */
	String voteItemName = "";
	
	private RelativeLayout refresh_btn_layout;
	private Context mContext;
    User mUser;
	
	/**
	 * Set in onDestroy so that a late vote callback does not build the share dialog on a destroyed
	 * activity.
	 */
	boolean bClosing = false;
	
	/**
	 * Derived in loadVoteDetail from the maximum item count; onItemClick passes it to the adapter
	 * as mode 1 (single) or 2 (multiple).
	 */
	boolean bSingleCheck = true;
	
	/**
	 * True while the user's earlier vote is on display; the vote button then switches the list
	 * into re-selection instead of submitting.
	 */
	boolean reVote = false;
	
	private View loadingHeader;
	private TextView txtVote_news;
	private VoteListItemAdapter voteListItemAdapter;
	private Vote mVote;
	
	private HttpManager mHttpManager;
	
	private VoteDaoHelper voteHelper;
	
	/**
	 * Built in onClick as item ids each followed by a comma, e.g. "12,15,"; sendVote drops the
	 * last comma for the request but stores the full string as the user's own items.
	 */
	StringBuilder voteItemId_list;
	LinearLayout firstLoadingLayout;
	
	/**
	 * The HTTP manager and the DAO helper must exist before initViewsValue, because that call
	 * starts initDatas, which uses both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_vote_detail);
		mContext=this;
		mHttpManager = HttpManager.getInstance();
		voteHelper = new VoteDaoHelper("");
		initFindViews();
		initViewsValue();
		initViewsEvent();		
	}

	/**
	 * Kept so that onDestroy can dismiss the share prompt if it is still showing.
	 */
	AlertDialog shareVoteReslutBuilder = null;
	@Override
	protected void onDestroy() {
		// Set before teardown so that callbacks arriving afterwards skip shareSendStatusNew.
		bClosing = true;
		if (shareVoteReslutBuilder != null) {
			if (shareVoteReslutBuilder.isShowing()) {
				shareVoteReslutBuilder.dismiss();
			}
			shareVoteReslutBuilder = null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		
		getTitleBar().setTopTitle(this.getString(R.string.vote));
		getTitleBar().setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * The hint header is added first and the loading header second, so both sit above the items;
	 * onItemClick relies on getHeaderViewsCount to map taps back to item indexes.
	 */
	private void initFindViews() {
		 firstLoadingLayout = (LinearLayout) findViewById(R.id.firstLoadingLayout);
		 voteListHeader = LayoutInflater.from(mContext).inflate(R.layout.vote_list_hint_header, null, false);
		 loadingHeader = LayoutInflater.from(mContext).inflate(R.layout.vote_loading_header, null, false);
		 ((TextView) loadingHeader.findViewById(R.id.hint_text)).setText(getResources().getString(R.string.updating_data));
		 txtVote_news = (TextView) voteListHeader.findViewById(R.id.hint_text);
		 vote_listView = (ListView) findViewById(R.id.vote_listView);
		 // Headers and the footer are added here, before any adapter is set on the list in
		 // loadVoteDetail.
		 vote_listView.addHeaderView(voteListHeader);
		 vote_listView.addHeaderView(loadingHeader);
		 View line_view_footer = new View(mContext);
		 line_view_footer.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
		 // A width of -1 is MATCH_PARENT, so the footer is a full-width divider one line thick.
		 AbsListView.LayoutParams params_footer = new AbsListView.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
		 line_view_footer.setLayoutParams(params_footer);
		 vote_listView.addFooterView(line_view_footer);
		 
		 btnReflash = (Button) findViewById(R.id.btnReflash);
		 btnVote = (Button) findViewById(R.id.btnVote);
		 
		 tvCount = (TextView) findViewById(R.id.txtCount);
		 tvTime = (TextView) findViewById(R.id.txtTime);
		 tvCheckType = (TextView) findViewById(R.id.txtCheckType);
		 
		 tvContent = (TextView) findViewById(R.id.txtContent);
		 bomm = (RelativeLayout) findViewById(R.id.bomm);
		 containerBody = (RelativeLayout) findViewById(R.id.containerBody);
		 containerBody_del_backPic = (LinearLayout) findViewById(R.id.containerBody_del_backPic);
		 refresh_btn_layout = (RelativeLayout) findViewById(R.id.refresh_btn_layout);
		 
	}

	private void initViewsValue() {
		voteId = getIntent().getStringExtra(Properties.voteID);
		initDatas();
	}

	private void initViewsEvent() {
		vote_listView.setOnItemClickListener(this);
		btnReflash.setOnClickListener(this);
		btnVote.setOnClickListener(this);
	}
	
	/**
	 * run does the cache lookup and success picks the path: a cached vote is drawn at once and
	 * then refreshed, otherwise only the server load runs. The empty fail leaves the screen
	 * unchanged.
	 */
	private void initDatas()
	{
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
			
			@Override
			public void success(Object data) {
				// The full-screen spinner appears only when there is nothing cached to show.
				if(mVote == null) {
					firstLoadingLayout.setVisibility(View.VISIBLE);
				}
				if (mVote != null)
				{
					//先从本地缓存中提取数据显示
					loadVoteDetail();
					//然后再从服务端加载数据
					loadDataFromServer();
				}
				else
				{
					//本地没有缓存，直接从服务端获取详情信息
					loadDataFromServer();
				}
				
			}
			
			@Override
			public void run(Object data) throws AbsException {
				// The button stays disabled until loadVoteDetail or a server callback re-enables
				// it.
				btnVote.setEnabled(false);
				//尝试从本地缓存中获取
				if(StringUtils.hasText(voteId)){
					mVote = getVoteByVoteId(voteId);
				}
			}
			
			@Override
			public void fail(Object data, AbsException exception) {
				
			}
		});
	}
	
	/**
	 * Shows or hides the loading row and picks which separator lines to draw, so that no line is
	 * doubled when the hint header is also visible.
	 */
	private void setLoadingHeaderState(boolean needShow) {
		if (needShow) {
			//如果有头部提示，则加载数据和更新数据之间的下划线不显示
			if (voteListHeader.getVisibility() == View.VISIBLE) {
				loadingHeader.findViewById(R.id.loading_header_top_line).setVisibility(View.GONE);
			} else {//如果没有头部提示，则加载数据和更新数据之间的下划线显示
				loadingHeader.findViewById(R.id.loading_header_top_line).setVisibility(View.VISIBLE);
			}
			loadingHeader.findViewById(R.id.loading_header_layout).setVisibility(View.VISIBLE);
		} else {
			loadingHeader.findViewById(R.id.loading_header_layout).setVisibility(View.GONE);
			//如果有头部提示，则加载数据和更新数据之间的下划线不显示
			if (voteListHeader.getVisibility() == View.VISIBLE) {
				loadingHeader.findViewById(R.id.loading_header_bottom_line).setVisibility(View.GONE);
			} else {//如果没有头部提示，则加载数据和更新数据之间的下划线显示
				loadingHeader.findViewById(R.id.loading_header_bottom_line).setVisibility(View.VISIBLE);
			}
		}
		// While the first-load spinner is up, the top line is forced visible whatever the branches
		// above chose.
		if (firstLoadingLayout.getVisibility() == View.VISIBLE) {
			loadingHeader.findViewById(R.id.loading_header_top_line).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * When offline it only shows a toast and returns, so the list and button keep their current
	 * state.
	 */
	private void loadDataFromServer() {
		//如果没有网络 提示用户网络不给力
		if (!NetworkUtils.isNetConnect(this)) {
			ToastUtils.showMessage(mContext, this.getString(R.string.no_connection), Toast.LENGTH_SHORT);
			return;
		}
		vote_listView.setEnabled(false);
		// Scrolls to the top so the loading header is in view while the request runs.
		vote_listView.setSelection(0);
		btnVote.setEnabled(false);
		setLoadingHeaderState(true);
		
		recentGetPacket = StatusBusinessPacket.getVoteDetailMessage(voteId);

		mHttpManager.getConcurrentEngineManager().putHttpEngine(recentGetPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				// Controls are re-enabled before parsing, so they come back even if the Vote
				// constructor throws.
				btnVote.setEnabled(true);
				vote_listView.setEnabled(true);
				setLoadingHeaderState(false);
				firstLoadingLayout.setVisibility(View.GONE);
				try {
					// Parsing failure is only logged, leaving the previously shown vote in place.
					mVote = new Vote(packet.mJsonObject);
					//本容器一直显示，除非删除或没权限
					containerBody.setVisibility(View.VISIBLE);
					loadVoteDetail();
					//将投票缓存
					saveVoteDetail(mVote);
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException e) {
				// Errors are told apart by message text: one containing the localized "finished"
				// string redraws the current vote, one containing "404" swaps in the placeholder
				// layout, and anything else shows a timeout toast.
				if(e.getMessage().indexOf(getResources().getString(R.string.finished)) > -1) {
					loadVoteDetail();
				} else if(e.getMessage().indexOf("404") > -1) {
					containerBody_del_backPic.setVisibility(View.VISIBLE);
					containerBody.setVisibility(View.GONE);
					bomm.setVisibility(View.GONE);
					if(mVote != null) {
						saveVoteDetail(mVote);
					}
				} else {
					ToastUtils.showMessage(mContext, getResources().getString(R.string.net_connect_timeout), Toast.LENGTH_SHORT);
				}
				btnVote.setEnabled(true);
				vote_listView.setEnabled(true);
				setLoadingHeaderState(false);
			}
		});
	}	

	/**
	 * A status of "0" replaces the body with the placeholder layout; a null or any other status
	 * renders the vote. The button is re-enabled on both paths, and also when mVote is null.
	 */
	public void loadVoteDetail() {
		if(mVote != null && (mVote.status == null || !mVote.status.equals("0"))) {
			containerBody.setVisibility(View.VISIBLE);
			
			setContent();
			tvCount.setText(mVote.participantCount+"");
			
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			
			// getDeadTime is used as epoch milliseconds and shown as month-day hour:minute.
			Date dt = new Date(mVote.getDeadTime());
			String time = sdf.format(dt); 
			
			tvTime.setText(getResources().getString(R.string.end_time)+time);
			
			// A maximum above 1 means multiple choice; both labels are padded with two spaces on
			// each side.
			tvCheckType.setText(mVote.getMaxVoteItemCount() > 1 ? ("  " + getResources().getString(R.string.multiple_choice) + "  ") : ("  " + getResources().getString(R.string.single_choice) + "  "));
			bSingleCheck = mVote.getMaxVoteItemCount() <= 1;
			
			// With no items the adapter and list are left untouched.
			if(mVote.voteItemList != null && mVote.voteItemList.size() > 0) {
				autoSetControlsAndDetail();
				
				//自己发起的显示提示头部
				if (mVote.userid != null && mVote.userid.equals(UserPrefs.getUser().getId())) {
					setHintHeaderState(mVote.end);
				}
				
				voteListItemAdapter.setList(mVote.voteItemList);
				vote_listView.setAdapter(voteListItemAdapter);
			}
			
		}else if(mVote != null && mVote.status.equals("0")){
			containerBody_del_backPic.setVisibility(View.VISIBLE);
			containerBody.setVisibility(View.GONE);
			bomm.setVisibility(View.GONE);
		}
		
		btnVote.setEnabled(true);
	}
	
	/**
	 * Builds a new adapter on each render. For multiple choice the total is the sum of item counts
	 * (items with 4, 2 and 0 give 6); for single choice it is the participant count.
	 */
	private void autoSetControlsAndDetail() {
		voteListItemAdapter = new VoteListItemAdapter(this);
		voteListItemAdapter.creater = mVote.getUserid();
		voteListItemAdapter.totalAll = mVote.getMaxVoteItemCount() > 1 ? getMultiCheck(): Integer.valueOf(mVote.participantCount);
		voteListItemAdapter.end = mVote.end;
		
		//如果已经投过票
		if(!Utils.isEmptyString(mVote.getOwnItemIdList()) && mVote.getOwnItemIdList().length() > 0) {
			voteListItemAdapter.ownVoteItemCheckList = new ArrayList<String>();
			List<String> listItemId = new ArrayList<String>();
			for (String id : mVote.getOwnItemIdList().split(",")) {
				listItemId.add(id);
			}
			voteListItemAdapter.ownVoteItemCheckList = listItemId;
			
			// A user who may re-vote gets a re-vote label, or the finished label once the vote has
			// ended; otherwise the button reads "have voted" and is made unclickable.
			if (mVote.canRevote) {
				btnVote.setText(mVote.end ? getResources().getString(R.string.vote_finish) : 
						getResources().getString(R.string.re_vote));	
			} else {
				btnVote.setText(getResources().getString(R.string.have_voted));	
				btnVote.setClickable(false);
			}
			btnVote.setVisibility(mVote.end ? View.GONE : View.VISIBLE);
			refresh_btn_layout.setVisibility(mVote.end ? View.GONE : View.VISIBLE);
			setHintHeaderState(mVote.end);
			if (mVote.end) {
				txtVote_news.setText("  "+getResources().getString(R.string.vote_ended));
				bomm.setVisibility(View.GONE);
			}
			
			// Arms onClick so the next button press enters re-selection instead of submitting.
			reVote = true;
		} else {
			//显示提示头部
			setHintHeaderState(true);
			
			btnVote.setText(mVote.end ? getResources().getString(R.string.vote_finish) : 
				getResources().getString(R.string.vote));
			btnVote.setEnabled(!mVote.end);
			txtVote_news.setText(mVote.end ? ("  " + getResources().getString(R.string.vote_ended))
					: getResources().getString(R.string.vote_then_result));
			
			bomm.setVisibility(mVote.end ? View.GONE : View.VISIBLE);
		}
	}
	
	private void setHintHeaderState(boolean needShow) {
		if (needShow) {
			voteListHeader.setVisibility(View.VISIBLE);
			voteListHeader.findViewById(R.id.vote_header_layout).setVisibility(View.VISIBLE);
		} else {
			voteListHeader.setVisibility(View.GONE);
			voteListHeader.findViewById(R.id.vote_header_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Prefixes the author's screen name, parses the text as HTML and marks the first
	 * screenName.length() characters as a link to the author.
	 */
	private void setContent() {
		String s = "";
		if(mVote.user != null){
			s = mVote.user.screenName+": "+mVote.content;
		}else {
			s = mVote.content;
		}
		Spanned ss =  Html.fromHtml(s);
		SpannableString spannableString1 = new SpannableString(ss);
		if(mVote.user != null){
			ClickableSpan clickSpan = new NoLineClickSpan(spannableString1.toString());
			spannableString1.setSpan(clickSpan, 0, mVote.user.screenName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// A topic span is added only when the first '#' is not at position 0 and a later '#'
		// exists. For "Ann: pick #lunch# now", topic_sub becomes "lunch" and the span covers
		// "#lunch#".
		int index_start = spannableString1.toString().indexOf("#");
		int index_end = spannableString1.toString().lastIndexOf("#");
		if(index_start > 0 &&  index_end > index_start){
			topic_sub = spannableString1.toString().substring(index_start + 1, index_end);
			ClickableSpan clickSpan1 = new NoLineTopicClickSpan(spannableString1.toString());
			spannableString1.setSpan(clickSpan1, index_start, index_end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		tvContent.setText(spannableString1);
		// LinkMovementMethod is what passes taps on the TextView to its ClickableSpans.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Adds up every item's count; used as the percentage base for multiple-choice votes.
	 */
	private int getMultiCheck() {
		int select = 0;
		for(VoteItem vi : mVote.getVoteItemList()) {
			select += vi.count;
		}
		return select;
	}
	
	/**
	 * The prompt cannot be dismissed by back or an outside tap, so one of the two buttons always
	 * runs and triggers loadDataFromServer; Share also posts the vote to the status stream.
	 */
	public void shareSendStatusNew(){

		if(!bClosing){
			
			shareVoteReslutBuilder = new AlertDialog.Builder(mContext)
			.setMessage(getResources().getString(R.string.vote_success_and_share))
			.setPositiveButton(getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					shareMyVote();
					loadDataFromServer();
				}
			})
			.setNegativeButton(getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();				
					loadDataFromServer();
				}
			}).create();
			shareVoteReslutBuilder.setCancelable(false);
			shareVoteReslutBuilder.setCanceledOnTouchOutside(false);
			shareVoteReslutBuilder.show();
		}
	}
	
	/**
	 * Posts this vote as a status with an empty second argument; the progress dialog is dismissed
	 * in both callbacks.
	 */
	private void shareMyVote() {
		if (!NetworkUtils.isNetConnect(this)) {
			ToastUtils.show_net_prompt(this, this.getString(R.string.no_connection));
			return;
		}
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getResources().getString(R.string.handling));
		progressDialog.show();
		recentPostPacket = StatusBusinessPacket.sendVoteMessageToStatus(voteId, "");
		mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPostPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				progressDialog.dismiss();
				ToastUtils.show_net_prompt(VoteDetailActivity.this, getResources().getString(R.string.share_success));
			}
			
			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
				progressDialog.dismiss();
				ToastUtils.show_net_prompt(VoteDetailActivity.this, VoteDetailActivity.this.getString(R.string.conn_timeout));
			}
		});
	}
	
	/**
	 * Precondition: onClick has filled voteItemId_list. The loading header text changes to
	 * "voting" here and is restored to "updating" in both callbacks.
	 */
	private void sendVote() {
		if (!NetworkUtils.isNetConnect(this)) {
			ToastUtils.show_net_prompt(this, this.getString(R.string.no_connection));
			setLoadingHeaderState(false);
			return;
		}
		((TextView) loadingHeader.findViewById(R.id.hint_text)).setText(getResources().getString(R.string.voting));
		vote_listView.setEnabled(false);
		vote_listView.setSelection(0);
		btnVote.setEnabled(false);
		setLoadingHeaderState(true);
		// Trims the trailing comma, e.g. "12,15," is sent as "12,15".
		recentPostPacket = StatusBusinessPacket.sendVoteMessage(
				voteId,
				voteItemId_list.substring(0, voteItemId_list.length() - 1)
						.toString());

		mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPostPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				((TextView) loadingHeader.findViewById(R.id.hint_text)).setText(getResources().getString(R.string.updating_data));
				setLoadingHeaderState(false);
				vote_listView.setEnabled(true);
				btnVote.setEnabled(true);
				try {
					mVote = new Vote(packet.mJsonObject);
					refresh_btn_layout.setVisibility(View.VISIBLE);
					setHintHeaderState(false);
					ToastUtils.showMessage(VoteDetailActivity.this,getResources().getString(R.string.vote_success), Toast.LENGTH_LONG);
					// Copies the user's own selection onto the parsed vote before caching, so the
					// next render shows it as already voted.
					mVote.setOwnItemIdList(voteItemId_list.toString());
					saveVoteDetail(mVote);
					showNotification(getResources().getString(R.string.vote_success));
					
					// Opens the share prompt; its buttons perform the reload that refreshes the
					// list.
					shareSendStatusNew();
					
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException e) {
				// On a "finished" error the vote is marked ended locally, cached and redrawn; on a
				// "404" error the placeholder is shown and the current vote re-cached. Any other
				// error only restores the controls, with no toast.
				if(e.getMessage().indexOf(getResources().getString(R.string.finished)) > -1) {
					ToastUtils.showMessage(VoteDetailActivity.this,getResources().getString(R.string.vote_finished), Toast.LENGTH_LONG);
					bomm.setVisibility(View.GONE);
					mVote.end = true;
					//更新最新投票情况
					saveVoteDetail(mVote);
					loadVoteDetail();
				} else if(e.getMessage().indexOf("404") > -1) {
					ToastUtils.showMessage(VoteDetailActivity.this,getResources().getString(R.string.vote_deleted), Toast.LENGTH_LONG);
					containerBody_del_backPic.setVisibility(View.VISIBLE);
					containerBody.setVisibility(View.GONE);
					bomm.setVisibility(View.GONE);
					//更新本地记录
					saveVoteDetail(mVote);
				}
				((TextView) loadingHeader.findViewById(R.id.hint_text)).setText(getResources().getString(R.string.updating_data));
				setLoadingHeaderState(false);
				vote_listView.setEnabled(true);
				btnVote.setEnabled(true);
			}
		});
	}
	
	/**
	 * 缓存或者更新投票信息到本地。
	 */
	private void saveVoteDetail(final Vote vote) {
		// Runs the database write in AsyncTask.doInBackground, off the UI thread; callers do not
		// wait for it to finish.
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				voteHelper.saveVoteDetail(vote);
				return null;
			}
		}, new Void[]{});
	}
	
	/**
	 * 从本地缓存获取投票信息。
	 */
	private Vote getVoteByVoteId(String voteId) {
		// Returns the cached vote for this id; a null result sends initDatas straight to the
		// server load.
		return voteHelper.getVoteByVoteId(voteId);
	}
	
	private void showNotification(String msg) {
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's intent targets this activity class.
		NotificationUtils.showNotification(nm, this,
				new Intent(this, VoteDetailActivity.class), R.drawable.notif_icon, msg, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on either header row are ignored.
		if(view == voteListHeader || view == loadingHeader) { // 点击头部阻止事件
			return;
		} 
		
		if(mVote == null || mVote.end) {// 不可投票
			return;
		}
		
		// Once the user has voted, taps are ignored until the re-vote button sets reCheck.
		if(voteListItemAdapter.ownVoteItemCheckList != null && voteListItemAdapter.ownVoteItemCheckList.size() > 0 && !voteListItemAdapter.reCheck) {// 已投票不可再投票
			return;
		}
		
		// On the first tap in re-vote mode the adapter's bShow flag is cleared and setCurrentMul
		// is called before the new tap is applied.
		if(voteListItemAdapter.bShow) {
			voteListItemAdapter.bShow = false;
			voteListItemAdapter.setCurrentMul();
		}
		
		// Converts the list position to an item index by subtracting the two headers: position 2
		// becomes item 0.
		voteListItemAdapter.setCurrent(
				position - vote_listView.getHeaderViewsCount(),
				bSingleCheck ? 1 : 2
			);
		voteListItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(btnReflash)) {
			
			loadDataFromServer();
			
		}else if(v.equals(btnVote)) {
			
			// Normal path: checks that the selection count lies within the vote's min and max
			// (with min 1 and max 3, choosing 4 shows the limit toast), then builds the id list
			// and submits.
			if(!reVote) {
				
				if(voteListItemAdapter != null && voteListItemAdapter.bShow) {
					voteListItemAdapter.setCurrentMul();
				}
				
				int votesSize = voteListItemAdapter != null ? voteListItemAdapter.tempArry.size() : 0;
				
				if(voteListItemAdapter != null && voteListItemAdapter.getCount() > 0 && votesSize > 0) {
					
					if(votesSize < mVote.minVoteItemCount || votesSize > mVote.maxVoteItemCount) {
						ToastUtils.showMessage(this, getResources().getString(R.string.votes_limit) + mVote.minVoteItemCount + getResources().getString(R.string.and) + mVote.maxVoteItemCount + getResources().getString(R.string.between), Toast.LENGTH_LONG);
						return;
					}
					
					voteItemId_list = new StringBuilder();
					int i = 0;
					// tempArry holds positions in voteItemList, and each one is mapped to its item
					// id.
					for(Integer in : voteListItemAdapter.tempArry){
						i=in.intValue(); 
						voteItemId_list.append(mVote.voteItemList.get(i).getId()+",");
						voteItemName += mVote.voteItemList.get(i).getContent() + ",";
					}
					
					sendVote();
				} else {
					ToastUtils.showMessage(this, getResources().getString(R.string.choose_vote), Toast.LENGTH_LONG);
				}
			} else {
				// Re-vote path: clears the flag and puts the adapter into re-check mode so
				// onItemClick accepts taps again; the next press submits.
				reVote = false;
				btnVote.setText(getResources().getString(R.string.vote));
				voteListItemAdapter.reCheck = true;
				voteListItemAdapter.bShow = true;
				voteListItemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Written by setContent and read when the topic span is tapped.
	 */
	String topic_sub;
	/**
	 * Draws the topic in the highlight colour without an underline and, when tapped, opens the
	 * topic timeline with topic_sub as the "Topic" extra.
	 */
	private class NoLineTopicClickSpan extends ClickableSpan {
        String text;
        public NoLineTopicClickSpan(String text) {
            this.text = text;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(
            		mContext.getResources().getColor(R.color.timeline_types_text_selected));
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
     		Intent intent = new Intent();
    		intent.setClass(VoteDetailActivity.this, TopicTimelineFragmentActivity.class);
    		intent.putExtra("Topic", topic_sub);
    		startActivity(intent);
        }
   }
	
	/**
	 * Draws the author name in the highlight colour without an underline; a tap navigates through
	 * ActivityIntentTools.gotoUserInfoActivity with the vote's author.
	 */
	private class NoLineClickSpan extends ClickableSpan {
        String text;
        public NoLineClickSpan(String text) {
            this.text = text;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(
            		mContext.getResources().getColor(R.color.timeline_types_text_selected));
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
     		Intent intent = new Intent();
    		intent.setClass(VoteDetailActivity.this, UserInfoFragmentActivity.class);
    		ActivityIntentTools.gotoUserInfoActivity(mContext,mVote.user);
        }
   }

}
