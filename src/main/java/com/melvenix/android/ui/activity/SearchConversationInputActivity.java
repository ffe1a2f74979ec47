/*
 * Lets the user search one group's chat messages by keyword and hands the id of a chosen message
 * back to the screen that started it. actionSearch starts it for a result with group, public and
 * user ids and a name as extras; onCreate reads them, builds the result list and wires the
 * keyboard's search key and the button to search(). Each new search starts a concurrent query
 * task, which waits on a volatile flag set by a serial task that loads all of the group's messages
 * into ChatActivity's shared cache. Tapping a result's content returns RESULT_OK with its message
 * id and finishes.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.XTMessageAdapter;
import com.dornemex.eas.eclite.ui.XTMessageAdapter.OnContentClickListener;
import com.dornemex.eas.eclite.ui.XTMessageAdapter.XTViewHolder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchConversationInputActivity extends MelveNixFragmentActivity implements OnItemClickListener, OnClickListener{
	/**
	 * Maps an image url to the view holder showing it; soft references let the holders be
	 * collected, so lookups go through getHolderFromMapper.
	 */
	private Map<String,SoftReference<XTViewHolder> > imgViewMapping = new HashMap<String, SoftReference<XTViewHolder>>();
	private ListView mListView;//显示查询结果
	private Button mSearchBtn;//查询按钮
	private String publicId;//主页面传过来的publicId 公共号的id
	private String userId;//主页面传过的过来的userID
	private String groupId;//用于查询本地数据库的condition
	private	EditText mKeyEt;//查询关键词
	private XTMessageAdapter messageAdapter;//消息适配器，显示聊天记录
	private String chatterName;//传过来群组名字
	
	TextView mSearchContentTv;//显示查询关键词, 或者是无结果时的提示
	
	List<RecMessageItem> list = null; //返回的结果
	/**
	 * Stays -1 until a query task has started; onDestroy cancels a task only when this is set.
	 */
	private int taskId = -1;
	private LoadingFooter mLoadingFooter;//列表底部的加载状态
	
	/**
	 * The extra keys here must match those read in initData; the chosen message id comes back to
	 * the caller's onActivityResult under "extra_messageid".
	 */
	public static void actionSearch(int requestCode, Activity activity,String groupId,String publicId,
			String userId,String name){
		Intent intent = new Intent(activity, SearchConversationInputActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("publicId",publicId);
		intent.putExtra("userId",userId);
		intent.putExtra("chatter", name);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_search_input_layout);
		mLayout = findViewById(R.id.chat_lay);
		getSupportActionBar().setCustomView(R.layout.title_search_header);
		//初始化views
		mKeyEt = (EditText) findViewById(R.id.txtSearchedit);
		mSearchBtn = (Button)findViewById(R.id.searchBtn);
		mSearchBtn.setText(getResources().getString(R.string.cancel));
		// Must run before the adapter is built, because the adapter takes publicId, groupId and
		// userId.
		initData(getIntent());
		mListView = (ListView)findViewById(R.id.listview);
		mLoadingFooter = new LoadingFooter(SearchConversationInputActivity.this);
		// The footer is added before setAdapter and is not selectable; it shows loading, then idle
		// or end after each search.
		mListView.addFooterView(mLoadingFooter.getView(), null, false);
		messageAdapter = new XTMessageAdapter(SearchConversationInputActivity.this, publicId, groupId, userId, new OnContentClickListener() {
			
			@Override
			public void onContentClick(RecMessageItem item) {
				String msgid = item.msgId;
				Intent intent = new Intent();
				intent.putExtra("extra_messageid", msgid);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mListView.setAdapter(messageAdapter);
		mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Until a search has succeeded and set the background, lifting or cancelling a
				// touch on the list closes the screen; returning false lets the list still handle
				// the touch.
				if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
					if(!mHasSettedBg){
						finish();
					}
				}
				ActivityUtils.hideInputManager(SearchConversationInputActivity.this);
				return false;
			}
		});
		mSearchContentTv = (TextView) findViewById(R.id.search_content);
		if(chatterName!=null){
			mSearchContentTv.setText(chatterName);
		}
		mKeyEt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
		        case EditorInfo.IME_ACTION_SEARCH:
		        	search();
		        	break;
				default:
					break;
				}
				// Every editor action is consumed, but only the search action starts a search.
				return true;
			}
		});
		mKeyEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button doubles as cancel: empty text makes it finish the screen, any text
				// makes it search.
				int length = s.length();
				if(length<=0){
					mHasKeyText = false;
					mSearchBtn.setText(getResources().getString(R.string.cancel));
				}else{
					mHasKeyText = true;
					mSearchBtn.setText(getResources().getString(R.string.search));
				}
			}
		});
		mSearchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mHasKeyText){
					search();
				}else{
					finish();
				}
			}
		});
		// Showing the keyboard 150 ms later gives the edit field time to be laid out before it
		// takes focus.
		new Handler().postDelayed(new Runnable(){   
		 public void run() {   
			 ActivityUtils.showInputManager(SearchConversationInputActivity.this, mKeyEt);
			 mKeyEt.requestFocus();
		 }   
		 }, 150);
	}
	
	/**
	 * Last non-empty keyword searched, returned by getKeyWord; mOldKey holds the same text to spot
	 * a repeated search.
	 */
	private String mKeyWord;
	private String mOldKey;
	
	private void search(){
		String content = mKeyEt.getText().toString();
		if(!StringUtils.hasText(content)){
			ToastUtils.show_net_prompt(this, getResources().getString(R.string.input_nothing));
		}else{
			mKeyWord = content;
			
			// Repeating the last keyword skips the query: searching "abc" and then "abc" again
			// only clears the field and hides the keyboard.
			if(mOldKey != null && mOldKey.equals(content)){
				mKeyEt.setText("");
				ActivityUtils.hideInputManager(SearchConversationInputActivity.this);
			}else{
				mOldKey = content;
				mLoadingFooter.setState(State.Loading);
				// The id is kept so onDestroy can cancel this query if the screen closes first.
				taskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
					
					@Override
					public void success(Object data) {
						if(!mHasSettedBg){
							mLayout.setBackgroundResource(R.color.common_all_bg);
							mHasSettedBg = true;
						}
						// A null or empty result puts the footer in its end state; any results put
						// it back to idle.
						setGetMoreFooterState();
						if(mSearchContentTv.getVisibility()!=View.VISIBLE){
							mSearchContentTv.setVisibility(View.VISIBLE);
						}
						if (messageAdapter != null) {
							if (list != null && !list.isEmpty()) {
								messageAdapter.changeDataList(list);
								mListView.setSelection(0);
								mSearchContentTv.setText(getResources().getString(R.string.search)+"："+"\""+mKeyEt.getText().toString()+"\"");
								ActivityUtils.hideInputManager(SearchConversationInputActivity.this);
							} else {
								messageAdapter.clearAllData();
								mSearchContentTv.setText(getResources().getString(R.string.search_nothing)+"\n"+getResources().getString(R.string.try_another_keyword));
							}
							// Clearing the field after each search also switches the button back
							// to cancel through the text watcher.
							mKeyEt.setText("");
						}
						
					}
					
					@Override
					public void run(Object data) throws AbsException {
						// The keyword is read again from the field on the worker thread, and the
						// result is stored in the shared list field for success to show.
						String key = mKeyEt.getText().toString();
						list = Cache.queryMsgByContentKey(key, key, groupId);
						// 等待全部消息加载任务完成
						while(!isGetAllMsgTaskFinished && !SearchConversationInputActivity.this.isFinishing()){
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
							}
						}
					}
					
					@Override
					public void fail(Object data, AbsException e) {
						
					}
				});
				// Fills ChatActivity's static message cache for this group only when it is null or
				// empty, so a cache already loaded is reused.
				TaskManager.runInSerialTaskManager(null, new TaskManager.TaskRunnable<Object>() {
					
					@Override
					public void success(Object data) {
						// The flag is set only while the screen is still open.
						if(!SearchConversationInputActivity.this.isFinishing()){
							isGetAllMsgTaskFinished = true;
						}
					}
					
					@Override
					public void run(Object data) throws AbsException {
						if(ChatActivity.mAllMsgCache == null
								|| ChatActivity.mAllMsgCache.isEmpty()){
							ChatActivity.mAllMsgCache = Cache.queryAllMsg(groupId);
						}
					}
					
					@Override
					public void fail(Object data, AbsException e) {
						// Failure also sets the flag, so the query task's wait loop can end
						// instead of polling until the screen closes.
						isGetAllMsgTaskFinished = true;
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * With no extras bundle all ids and the name stay null.
	 */
	private void initData(Intent i){
		Bundle bundle = i.getExtras();
		if(bundle!=null){
			groupId = bundle.getString("groupId");
			// Records this group as the current one before the adapter is created.
			EcLite.setCurrentGroupId(groupId);
			publicId = bundle.getString("publicId");
			userId = bundle.getString("userId");
			chatterName = bundle.getString("chatter");
		}
	}
	
	/**
	 * 
	 * @param key 图片的url
	 * @param holder 对应的viewholder
	 */
	public void putViewHolderIntoMapper(XTViewHolder holder,String key){
		// A later holder stored under the same url replaces the earlier one.
		imgViewMapping.put(key, new SoftReference<XTViewHolder>(holder));
	}
	
	
	/**
	 * 
	 * @param key 图片的url
	 * @return 对应的viewholder
	 */
	public XTViewHolder getHolderFromMapper(String key){
		// Returns the holder only if it is still reachable and its content image tag still equals
		// the url; a view reused for another image returns null.
		SoftReference<XTViewHolder> ref = imgViewMapping.get(key);
		XTViewHolder holder = ref != null ? ref.get() : null;
		if(holder == null){
			return null;
		}
		Object urlInHolder = holder.contentImage.getTag();
		if(urlInHolder != null && key.equals(urlInHolder.toString())){
			return holder;
		}else{
			return null;
		}
	}
	
	
	
	@Override
	protected void initTitleBar() {
	    super.initTitleBar();
	}
	/**
	 * Set on the first successful search; until then touches on the list close the screen.
	 */
	private boolean mHasSettedBg = false;
	private boolean mHasKeyText = false;
	@Override
	protected void onDestroy() {
		
		// Cancels the concurrent query task; the serial cache load keeps no id here.
		if(taskId!=-1){
			TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
		}
		super.onDestroy();
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setGetMoreFooterState() {
		if(list == null || list.isEmpty()){
			endLoadingFooter();
			return;
		}else{
			hideLoadingFooter();
		}
	}
	private void endLoadingFooter(){
		mLoadingFooter.setState(State.TheEnd);		
	}
	
	private void hideLoadingFooter(){
		mLoadingFooter.setState(State.Idle);
	}
	
	private View mLayout;
	
	public String getKeyWord(){
		return mKeyWord;
	}
	
	/**
	 * Volatile because a task callback writes it while the query's worker loop reads it; nothing
	 * sets it back to false, so only the first search waits for the load.
	 */
	private volatile boolean isGetAllMsgTaskFinished = false;
	
}
