/*
 * Lets the user pick one or more users from a list and returns them to the caller. For a private
 * chat that already has a thread, it adds them to that thread on the server instead. At start it
 * shows users cached in a local table, then replaces them with a list fetched from the network and
 * writes that list back to the table. Entering text and searching switches to paged server search,
 * which loads further pages as the list is scrolled to its end. The chosen users live in
 * listSelected, which the list adapter, the avatar strip and the finish button all share; it ends
 * in a null placeholder that every count and result step accounts for.
 */
package com.melvenix.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.UserDaoHelper;
import com.melvenix.android.data.Category;
import com.melvenix.android.domain.DataHolder;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.packet.dm.MessageBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ContactListTimelineAdapter;
import com.melvenix.android.ui.adapter.Private_User_HeadImageAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetContactListActivity extends SwipeBackActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	/** 跳转页面类型,type key */
	public static final String GETCONTACTLIST_TYPE_KEY = "type";
	/** 跳转页面传参,返回选中联系人列表 key */
	public final static String GETCONTACTLIST_TYPE_RESULT_KEY = "result";
	/** 跳转页面传参,返回会话id key */
	public final static String GETCONTACTLIST_TYPE_RESULT_THREAD_KEY = "result_thread_id";
	/** 跳转页面传参,私聊会话id key */
	public final static String GETCONTACTLIST_THREAD_ID_KEY = "thread_id";
	/** 跳转页面传参,私聊联系人 value */
	public static final String GETCONTACTLIST_TYPE_PRIVATE_KEY = "private";
	/** 跳转页面传参,私聊已存在联系人 value */
	public static final String GETCONTACTLIST_TYPE_PRIVATE_LIST_KEY = "dm_selected";
	/** 跳转页面传参,任务分配联系人 value */
	public final static String GETCONTACTLIST_TYPE_TASKNEW_KEY = "tasknew";
	/** 跳转页面传参,任务分配已存在联系人 value */
	public final static String GETCONTACTLIST_TYPE_TASKNEW_LIST_KEY = "selected";

	/** 跳转页面传参,提及联系人 value */
	public final static String GETCONTACTLIST_TYPE_MENTION_KEY = "mention";

	/**
	 * Intent key for a boolean extra read into tempLocal; it defaults to false when the extra is
	 * absent.
	 */
	public final static String GETCONTACTLIST_TYPE_TEMPLOCAL_KEY = "tempLocal";

	/**
	 * Mode read from the intent; initViewsValue treats a missing or empty value the same as the
	 * mention mode.
	 */
	String type = "";
	/**
	 * Name of the Category.User table behind mUserDaoHelper; it is set per mode before the helper
	 * is built.
	 */
	private String table_name = "";
	private String title = "";
	private String thread_id = "";
	boolean tempLocal;
	HorizontalScrollView scrollView;
	Button btnFinish;
	EditText txtSearch;
	TextView searchBtn;
	TextView txt_local;
	GridView mGridView;
	private ListView mListView;
	View headerView;
	Private_User_HeadImageAdapter gAdapter;
	ContactListTimelineAdapter mAdapter;
	private LoadingFooter mLoadingFooter;

	/**
	 * Request for the initial network list, chosen per mode in initViewsValue and sent by
	 * initDatas.
	 */
	private HttpClientKDCommonGetPacket mGetPacket;

	private LinearLayout loadingLayout;

	private UserDaoHelper mUserDaoHelper;

	/**
	 * Number of real selections shown on the finish button, that is, the size of listSelected
	 * minus the placeholder.
	 */
	private int count = 0;

	View footerView;

	/**
	 * Search page size; a response shorter than this marks the search as exhausted.
	 */
	private int pageCount = 20;
	/**
	 * Next search page to request; each new search resets it to 1, and each successfully parsed
	 * page increments it.
	 */
	private int page = 1;

	private String TAG = "ACT_GetContactList";
	private ProgressDialog mProgressDialog;
	/**
	 * Users shown in the list; list row p maps to index p - 1 here because the search header
	 * occupies row 0.
	 */
	List<User> mDatas;
	/**
	 * Selected users, newest first, with a null placeholder at the end once the avatar strip is
	 * built; new picks are inserted at index 0 so the placeholder stays last.
	 */
	ArrayList<User> listSelected;
	/**
	 * Users already in the private chat; addPersonByThread drops these from the ids it sends.
	 */
	ArrayList<DataHolder> listSelectedDataHolder;
	/**
	 * Name of the JSON array read from the initial list response: "contacts" in private mode,
	 * "results" otherwise.
	 */
	private String returnString = "results";
	List<User> listChoosePersonTemp = new ArrayList<User>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be found before initViewsValue and the listeners use them, and
		// the final call builds the avatar strip, which appends the placeholder to listSelected.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_contact_timeline);
		initFindViews();
		initViewsValue();
		initViewsEvent();
		notifyChoosePersonDataSetChanged();
	}

	public void initFindViews() {
		scrollView = (HorizontalScrollView) findViewById(com.melvenix.lib.R.id.scrollView);
		btnFinish = (Button) findViewById(R.id.finish);
		mGridView = (GridView) findViewById(R.id.gridView_header);
		mListView = (ListView) findViewById(R.id.nearest_listview);

		// The search header is added before the footer and before any adapter is set, so it
		// becomes list position 0.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = (View) inflater.inflate(R.layout.search_header_common,
				null);
		mListView.addHeaderView(headerView);
		txtSearch = (EditText) headerView.findViewById(R.id.txtSearchedit);
		searchBtn = (TextView) headerView.findViewById(R.id.searchBtn);
		txtSearch.setHint(getResources().getString(R.string.search_all_colleage));
		txt_local = (TextView) headerView.findViewById(R.id.txt_local);
		loadingLayout = (LinearLayout) headerView
				.findViewById(R.id.loadingLayout);

		mLoadingFooter = new LoadingFooter(this);
		mListView.addFooterView(mLoadingFooter.getView());
	}

	/**
	 * Requests the current page of server search results for the search text and appends them to
	 * mDatas, so a new query must reset page and clear mDatas first, as both search triggers do.
	 */
	private void getQueryFromServer() {
		loadingLayout.setVisibility(View.GONE);
		mLoadingFooter.setState(State.Loading);
		final HttpClientKDCommonGetPacket tempPacket = AccountBusinessPacket
				.searchUsers(txtSearch.getText().toString(), 0, page, pageCount);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(tempPacket, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								HttpClientKDCommonGetPacket pp = (HttpClientKDCommonGetPacket) packet;
								JSONArray jArray = pp.mJsonArray;
								try {
									List<User> newDatas = User
											.constructUser(jArray);
									// A short page means there are no more results. With pageCount
									// 20, a reply of 7 users ends paging, while a full 20 returns
									// the footer to Idle so onScroll can ask for page + 1.
									if (newDatas != null
											&& newDatas.size() < pageCount) {
										mLoadingFooter
												.setState(State.TheEnd);
									} else {
										mLoadingFooter.setState(
												State.Idle,
												3000L);
									}
									// Advanced only after a page parses, so a failed page is
									// requested again on the next scroll.
									page++;
									if (mDatas == null) {
										mDatas = new ArrayList<User>();
									}
									mDatas.addAll(newDatas);
									notifyDataSetChanged();
								} catch (WeiboException e) {
									// A parse failure puts the footer back to Idle rather than
									// TheEnd, so scrolling can retry the same page.
									mLoadingFooter.setState(State.Idle,
											3000L);
									ToastUtils
											.showMessage(
													GetContactListActivity.this,
													getResources()
															.getString(
																	R.string.network_exception),
													1);
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {
								mLoadingFooter.setState(State.Idle,
										3000L);
								ToastUtils
										.showMessage(
												GetContactListActivity.this,
												getResources()
														.getString(
																R.string.get_request_fail),
												1);
							}
						});
	}

	/**
	 * Reads the mode, thread id and preselected users from the intent, then sets the title, table,
	 * response array name and request for that mode. It ends by starting the local load, which in
	 * turn triggers the network refresh.
	 */
	public void initViewsValue() {
		type = getIntent().getStringExtra(GETCONTACTLIST_TYPE_KEY);
		thread_id = getIntent().getStringExtra(GETCONTACTLIST_THREAD_ID_KEY);

		// A missing type and "mention" both take this branch, using the METION table and the
		// mention request.
		if (!StringUtils.hasText(type)
				|| type.equals(GETCONTACTLIST_TYPE_MENTION_KEY)) {
			// 提及联系人
			title = getResources().getString(R.string.select_contact);
			table_name = Category.User.METION.name();
			returnString = "results";
			mGetPacket = AccountBusinessPacket.getNearestUserMetion();
		} else {
			if (type.equals(GETCONTACTLIST_TYPE_PRIVATE_KEY)) {
				// 网络获取私聊联系人
				title = getResources().getString(R.string.select_participate);
				returnString = "contacts";
				table_name = Category.User.DM.name();
				// In private mode, the existing chat members arrive as DataHolders and are not
				// added to the selection; they are only used later to filter the ids sent.
				listSelectedDataHolder = (ArrayList<DataHolder>) getIntent()
						.getSerializableExtra(GETCONTACTLIST_TYPE_PRIVATE_LIST_KEY);
				mGetPacket = AccountBusinessPacket.getNearestUserPM();
			} else if (type.equals(GETCONTACTLIST_TYPE_TASKNEW_KEY)) {
				// 网络获取任务分配联系人
				title = getResources().getString(R.string.select_executor);
				returnString = "results";
				// In task mode the preselected users become the selection directly; the
				// placeholder is not yet present here and is appended later by
				// loadPrivateUserHeaderView.
				listSelected = (ArrayList<User>) getIntent()
						.getSerializableExtra(GETCONTACTLIST_TYPE_TASKNEW_LIST_KEY);
				table_name = Category.User.DM.name();
				mGetPacket = AccountBusinessPacket.getNearestUserMetion();
			}
		}
		initTitleBar();

		// Must follow the branch above, because table_name decides which table is read and later
		// replaced.
		mUserDaoHelper = new UserDaoHelper(table_name);

		if (mDatas == null) {
			mDatas = new ArrayList<User>();
		}

		if (listSelected == null) {
			listSelected = new ArrayList<User>();
		}

		setBtnFinishTextAndStatue();

		tempLocal = getIntent().getBooleanExtra(
				GETCONTACTLIST_TYPE_TEMPLOCAL_KEY, false);

		// Passing true means the network list is fetched after the cached users are shown.
		getLocalUsers(true);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(title);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	public void initViewsEvent() {
		btnFinish.setOnClickListener(this);
		txtSearch.setOnEditorActionListener(this);
		mListView.setOnItemClickListener(this);
		mGridView.setOnItemClickListener(this);
		txtSearch.addTextChangedListener(mTextWatcher);

		txtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Loads the next search page when the last row comes into view. A total equal to the
			// header plus footer count means there are no data rows, and the Loading/TheEnd check
			// stops requests while one is running or after results are exhausted. For example,
			// with 1 header, 1 footer and 20 users the total is 22, so first 15 + visible 7 = 22
			// triggers page 2.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mLoadingFooter.getState() == State.Loading
						|| mLoadingFooter.getState() == State.TheEnd) {
					return;
				}
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mListView.getHeaderViewsCount()
								+ mListView.getFooterViewsCount()
						&& mAdapter.getCount() > 0) {
					getQueryFromServer();
				}
			}
		});
		// Starts a fresh search: page 1, an emptied list, the loading indicator shown and the
		// keyboard hidden. Blank text does nothing.
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtils.hasText(txtSearch.getText().toString())) {
					page = 1;
					mDatas.clear();
					notifyDataSetChanged();
					loadingLayout.setVisibility(View.VISIBLE);

					ActivityUtils
							.hideInputManager(GetContactListActivity.this);
					txt_local.setText(getResources().getString(
							R.string.network_contact));
					getQueryFromServer();

				}
			}
		});
	}

	/**
	 * Creates the adapter on first use and only refreshes it afterwards; mDatas and listSelected
	 * are changed in place rather than replaced once they exist, so the lists handed to the
	 * adapter stay current.
	 */
	public void notifyDataSetChanged() {

		if (mAdapter == null) {
			loadDatas();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void loadDatas() {
		mAdapter = new ContactListTimelineAdapter(this, mDatas, listSelected);
		mListView.setAdapter(mAdapter);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Clearing the text reloads the cached users without a network refresh and hides the
		// search button. Any other text only relabels the section and shows the button; the search
		// itself waits for the button or the keyboard action.
		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString();
			boolean isEmptyContent = !StringUtils.hasText(input);
			txt_local
					.setText(isEmptyContent ? getResources().getString(
							R.string.local_contact) : getResources().getString(
							R.string.network_contact));
			if (isEmptyContent){
				getLocalUsers(false);
				searchBtn.setVisibility(View.GONE);
			}else {
				searchBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Sizes the horizontal avatar strip to fit listSelected and scrolls it to its right end. The
	 * width is size × 51 dp + 10 dp, so two users plus the placeholder give 3 × 51 + 10 = 163 dp,
	 * laid out as 47 dp columns with 3 dp spacing and no stretching.
	 */
	public void notifyChoosePersonDataSetChanged() {

		if (listSelected == null) {
			listSelected = new ArrayList<User>();
		}

		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		params.width = listSelected.size()
				* AndroidUtils.Screen.dp2pix(51)
				+ (AndroidUtils.Screen.dp2pix(10));
		mGridView.setLayoutParams(params);
		mGridView.setNumColumns(listSelected.size());
		mGridView.setColumnWidth(AndroidUtils.Screen.dp2pix(47));
		mGridView.setHorizontalSpacing(AndroidUtils.Screen.dp2pix(3));
		mGridView.setStretchMode(GridView.NO_STRETCH);
		// Posted with a 50 ms delay so the scroll runs after the new width has been laid out.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.arrowScroll(View.FOCUS_RIGHT);
			}
		}, 50L);

		if (gAdapter == null) {
			loadPrivateUserHeaderView();
		} else {
			gAdapter.setDataSet((ArrayList<User>) listSelected);
			gAdapter.notifyDataSetChanged();
		}
		txtSearch.requestFocus();
	}

	/**
	 * Runs only while the strip has no adapter, and appends the null placeholder that the rest of
	 * the class treats as the last element of listSelected.
	 */
	private void loadPrivateUserHeaderView() {
		listSelected.add(null);
		gAdapter = new Private_User_HeadImageAdapter(this,
				(ArrayList<User>) listSelected);
		mGridView.setAdapter(gAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Finish needs at least one real user besides the placeholder. It removes the placeholder and
	 * reverses the list, so results come oldest pick first. Private mode with a thread id goes
	 * through the server instead of returning the list directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			if (listSelected.size() > 1) {
				listSelected.remove(listSelected.size() - 1);
				Collections.reverse(listSelected);
				if (GETCONTACTLIST_TYPE_PRIVATE_KEY.equals(type)) {
					if (Utils.isEmptyString(thread_id)) {
						Intent intent = new Intent();
						intent.putExtra(GETCONTACTLIST_TYPE_RESULT_KEY,
								listSelected);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						addPersonByThread();
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra(GETCONTACTLIST_TYPE_RESULT_KEY,
							listSelected);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	/**
	 * Fetches the initial list for the mode and uses it only when the response has success true.
	 * The array under returnString replaces mDatas, while a missing array leaves the current list
	 * as it is. The footer goes to TheEnd in every outcome, so onScroll never pages this list.
	 */
	private void initDatas() {
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(mGetPacket, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								loadingLayout.setVisibility(View.GONE);
								mLoadingFooter.setState(State.TheEnd);
								HttpClientKDCommonGetPacket pp = (HttpClientKDCommonGetPacket) packet;
								JSONObject json = pp.mJsonObject;
								if (json != null) {
									try {
										if (json.optBoolean("success")) {
											JSONArray jResult = json
													.optJSONArray(returnString);
											List<User> newDatas = null;
											if (mDatas == null) {
												mDatas = new ArrayList<User>();
											}
											if (jResult != null) {
												newDatas = User
														.constructUser(jResult);
												mDatas.clear();
												if (newDatas != null) {
													mDatas.addAll(newDatas);
												}
											}
											notifyDataSetChanged();
											notifyChoosePersonDataSetChanged();

											// Only a parsed list is cached, so a failed or missing
											// array leaves the local table untouched.
											if (newDatas != null) {
												saveUsers(newDatas);
											}
										}
									} catch (WeiboException e) {
										ToastUtils.showMessage(
												GetContactListActivity.this,
												R.string.no_connection, 1);
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {
								exception.printStackTrace();
								mLoadingFooter.setState(State.TheEnd);
								loadingLayout.setVisibility(View.GONE);
								ToastUtils.showMessage(
										GetContactListActivity.this,
										R.string.no_connection, 1);

							}
						});
	}

	/**
	 * Replaces the table's contents with newDatas through TaskManager by deleting all rows and
	 * then bulk-inserting the new list; the task's success and failure callbacks do nothing.
	 */
	private void saveUsers(final List<User> newDatas) {
		GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

			@Override
			public void onSuccess(int Id, Object data) {

			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {

			}

			@Override
			public void doTask(Object data, Context context)
					throws AbsException {
				mUserDaoHelper.deleteAll();
				mUserDaoHelper.bulkInsert(newDatas);

			}
		};

		TaskManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(task, getApplicationContext());
	}

	/**
	 * Reads all cached users in a task run through TaskManager, and on success replaces mDatas
	 * with them and refreshes both views. With isNeedRefresh true the network list is fetched
	 * next; otherwise the footer goes to TheEnd. A failed read leaves mDatas unchanged.
	 */
	private void getLocalUsers(final boolean isNeedRefresh) {
		mLoadingFooter.setState(State.Loading);
		GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {
			// Filled by doTask and read by onSuccess, which runs only after the query has
			// completed.
			private List<User> loadedDatas;

			@Override
			public void onSuccess(int Id, Object data) {
				mDatas.clear();
				mDatas.addAll(loadedDatas);
				notifyDataSetChanged();
				notifyChoosePersonDataSetChanged();
				if(isNeedRefresh){
					initDatas();
				}else{
					mLoadingFooter.setState(State.TheEnd);
				}
			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
				mLoadingFooter.setState(State.TheEnd);
			}

			@Override
			public void doTask(Object data, Context context)
					throws AbsException {
				loadedDatas = mUserDaoHelper.queryAll();

			}
		};

		TaskManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(task, getApplicationContext());
	}

	/**
	 * Keyboard search action, performing the same fresh search as the search button. It returns
	 * true for every action, so the editor's default handling never runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			if (StringUtils.hasText(txtSearch.getText().toString())) {
				page = 1;
				mDatas.clear();
				notifyDataSetChanged();
				loadingLayout.setVisibility(View.VISIBLE);

				ActivityUtils.hideInputManager(GetContactListActivity.this);
				txt_local.setText(getResources().getString(
						R.string.network_contact));
				getQueryFromServer();

			}
			break;
		}
		return true;
	}

	/**
	 * Taps in the grid remove a selected user, while the placeholder cell, whose entry is null, is
	 * ignored. Taps in the list toggle the tapped user in the selection.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {
		case R.id.gridView_header:
			if (listSelected.get(position) != null) {

				listSelected.remove(position);
				setBtnFinishTextAndStatue();
				mAdapter.notifyDataSetChanged();
				notifyChoosePersonDataSetChanged();
			}
			break;
		case R.id.nearest_listview:
			User temp = null;
			// 跳过头部搜索栏与底部加载栏
			if (position < 1 || position - 1 >= mDatas.size()) {
				return;
			}
			if (listSelected == null) {
				listSelected = new ArrayList<User>();
			}
			temp = (User) mDatas.get(position - 1);
			if (temp != null) {
				// Relies on User's equals to find an already selected user; new picks go to the
				// front so the placeholder stays last.
				if (listSelected.contains(temp)) {
					listSelected.remove(temp);
				} else {
					listSelected.add(0, temp);
				}
			}
			setBtnFinishTextAndStatue();
			mAdapter.notifyDataSetChanged();
			notifyChoosePersonDataSetChanged();
			break;
		}
	}

	/**
	 * For example, two picks plus the placeholder give size 3, so the button reads "(2)" and is
	 * enabled; the placeholder alone gives 0 and disables it.
	 */
	public void setBtnFinishTextAndStatue() {
		count = (listSelected == null || listSelected.size() == 0) ? 0
				: (listSelected.size() - 1);
		btnFinish.setText(getResources().getString(R.string.start) + "("
				+ count + ")");
		if (count > 0)
			btnFinish.setEnabled(true);
		else
			btnFinish.setEnabled(false);

	}

	/**
	 * Undoes the changes made when finish was tapped. original is the oldest-first list without
	 * the placeholder, so it is reversed back to newest first and the placeholder is appended,
	 * restoring the earlier selection.
	 */
	private void restoreSelection(ArrayList<User> original) {
		listSelected.clear();
		listSelected.addAll(original);
		Collections.reverse(listSelected);
		listSelected.add(null);
		setBtnFinishTextAndStatue();
		notifyDataSetChanged();
		notifyChoosePersonDataSetChanged();
	}

	/**
	 * Adds the selected users to the existing chat thread under a progress dialog. Users already
	 * in the chat are dropped first, and if none remain the screen closes with no result;
	 * otherwise the remaining ids go to the server as a comma-separated list.
	 */
	private void addPersonByThread() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(
				R.string.adding_email_contact));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

		StringBuffer sb = new StringBuffer();
		// Snapshot taken before existing members are removed, so a failure can restore the full
		// selection.
		final ArrayList<User> originalSelected = new ArrayList<User>(listSelected);

		if (listSelectedDataHolder != null) {
			for (DataHolder data : listSelectedDataHolder) {
				// Walks backwards so that removing index i does not skip the entry that follows
				// it.
				for (int i = listSelected.size() - 1; i >= 0; i--) {
					if (data.user != null
							&& data.user.id.equals(listSelected.get(i).id)) {
						listSelected.remove(i);
					}
				}
			}
		}

		if (listSelected.size() == 0) {
			mProgressDialog.dismiss();
			this.finish();
		} else {
			for (User u : listSelected) {
				sb.append(u.id);
				sb.append(",");
			}

			// 去掉最后个逗号
			String ids = sb.substring(0, sb.length() - 1);

			// With users a and b the buffer holds "a,b," and ids becomes "a,b"; the list is
			// non-empty in this branch, so the trim always has a character to cut.
			HttpClientKDCommonPostPacket packet = MessageBusinessPacket
					.addParticipantDirectMessage(thread_id, ids);

			HttpManager
					.getInstance()
					.getConcurrentEngineManager()
					.putHttpEngine(packet, this,
							new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
								// On success, returns the added users, the new thread object's id
								// and the object itself under "obj".
								@Override
								public void onSuccess(int Id,
										HttpClientKDCommonPostPacket packet) {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									try {
										DirectMessageLion mNewDirectMessageLion = new DirectMessageLion(
												packet.mJsonObject);
										if (mNewDirectMessageLion != null) {
											Intent intent = new Intent();
											intent.putExtra(
													GETCONTACTLIST_TYPE_RESULT_KEY,
													listSelected);
											intent.putExtra(
													GETCONTACTLIST_TYPE_RESULT_THREAD_KEY,
													mNewDirectMessageLion.id);
											intent.putExtra("obj",
													mNewDirectMessageLion);
											setResult(RESULT_OK, intent);
											GetContactListActivity.this.finish();
										} else {
											ToastUtils
													.showMessage(
															getApplicationContext(),
															getResources()
																	.getString(
																			R.string.adding_email_contact_fail),
															0);
										}
									} catch (WeiboException e) {
										// A response that cannot be parsed restores the selection
										// so the user can tap finish again.
										e.printStackTrace();
										restoreSelection(originalSelected);
										ToastUtils
												.showMessage(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.adding_email_contact_fail),
														0);
									}
								}

								@Override
								public void onFail(int Id,
										HttpClientKDCommonPostPacket packet,
										AbsException exception) {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									// A failed request likewise restores the selection, including
									// the placeholder, before reporting the failure.
									restoreSelection(originalSelected);
									ToastUtils
											.showMessage(
													getApplicationContext(),
													getResources()
															.getString(
																	R.string.adding_email_contact_fail),
													0);
								}
							});

		}

	}
}
