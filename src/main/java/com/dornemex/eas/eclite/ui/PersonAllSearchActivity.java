/*
 * Runs a contact search screen that searches either locally through T9 on a background debounce
 * thread or on the server, chosen by AppPrefs.getIsNetworkOrgTreeInfo(). Input comes from the
 * system soft keyboard or an on-screen T9 digit pad. The flags isShowSysKeyboard and
 * isShowHindeKeyboard record which of the two is active, switchNumKeyboard flips between them, and
 * finish saves the choice. Each text change in searchET goes either to Searcher.waitingToSearch
 * (local) or to the editor-action listener (network), and both paths load results into
 * T9PersonAdapter. The adapter resolves local T9SearchResult ids through Cache.getPerson and draws
 * each person with the keyword coloured.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.FavoriteRequest;
import com.dornemex.eas.eclite.message.FavoriteResponse;
import com.dornemex.eas.eclite.message.OrgSerchPersonRequest;
import com.dornemex.eas.eclite.message.OrgSerchPersonResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.PhoneWindowManager;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.t9.T9SearchResult;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.emp.shell.trace.TraceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonAllSearchActivity extends TraceActivity {

	/**
	 * Message code that refreshes the list and then scrolls it to pstion; code 16 only refreshes.
	 */
	static final int OPERATION_NOTIF_REF = 17;

	private ImageView hideKeyBoard;

	private T9PersonAdapter searchAdapter;

	private EditText searchET;

	private ListView searchListView;

	private Searcher searcher;

	private TextView tvNoResult;

	private LinearLayout back_hint_layout;

	private Drawable hint_drawable;

	/**
	 * A Handler built with no Looper binds to the thread that creates the activity, which is the
	 * main thread, so handleMessage and posted runnables may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16:
				searchAdapter.notifyDataSetChanged();
				break;
			case OPERATION_NOTIF_REF:
				searchAdapter.notifyDataSetChanged();
				searchListView.setSelection(pstion);
				break;
			}
		}
	};

	/**
	 * Holds the last keyword passed to doT9Search and is reported by sendUmengInfo. Only
	 * doT9Search assigns it, so it stays empty while network search is in use.
	 */
	private String curSearchKeyword = "";

	private int pstion = 0;

	/**
	 * Set by switchToSearcherMode. doT9Search checks it so that the result list is made visible on
	 * the first non-empty result only, not after every search.
	 */
	private boolean searcher_mode;

	public int begin = 0;

	private LinearLayout t9Keyboard;

	/**
	 * True while the system keyboard is the active input. finish saves it under
	 * "sreach_all_keyboard" and initKeyBoard reads it back.
	 */
	private boolean isShowSysKeyboard = true;

	/**
	 * Decides what the next switchNumKeyboard shows: true shows the system keyboard, false the T9
	 * pad. The switch inverts it afterwards, so after each switch it equals !isShowSysKeyboard.
	 */
	private boolean isShowHindeKeyboard = true;

	/**
	 * Touching the list hides both keyboards. It then copies isShowSysKeyboard into
	 * isShowHindeKeyboard so the next switchNumKeyboard reopens the keyboard that was in use: if
	 * the system keyboard was up, the flag becomes true and the switch shows it again. Returning
	 * false leaves scrolling and item clicks to the list.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSysKeyboard();
			hideT9Keyboard();
			if (isShowSysKeyboard) {
				hideKeyBoard.setImageResource(R.drawable.search_system);
			} else {
				hideKeyBoard.setImageResource(R.drawable.search_design);
			}

			isShowHindeKeyboard = isShowSysKeyboard;
			return false;
		}
	};

	/**
	 * T9搜索
	 */
	private void doT9Search(String keyword) {
		// This runs on the Searcher thread, which passes only non-null keywords.
		if (keyword != null) {
			curSearchKeyword = keyword;
			try {
				long begin = System.currentTimeMillis();
				List<T9SearchResult> rtn = T9.get().search(keyword);
				LogUtil.i("T9", "search " + keyword + " use: " + (System.currentTimeMillis() - begin));
				if (rtn != null) {
					// Copies the results into a fresh list, skipping the current user's own entry
					// by comparing ids with Me.get().id.
					final List<Object> lst = new LinkedList<Object>();
					boolean isListSize = false;
					for (T9SearchResult sr : rtn) {
						// 过滤自已
						if (!Me.get().id.equals(sr.getId())) {
							isListSize = true;
							lst.add(sr);
						}
					}
					// The reload is posted to the list view because this method runs on the
					// Searcher thread and the adapter must only change on the UI thread.
					searchListView.post(new Runnable() {
						@Override
						public void run() {

							searchAdapter.reload(lst);

						}
					});
					LogUtil.e("T9", "Search Error==" + searcher_mode);
					// Switches only on the first search that has at least one result other than
					// the current user. A search with no results leaves the list as it is.
					if (!searcher_mode && isListSize) {
						switchToSearcherMode();
					}
				}
			} catch (Exception e) {
				// The exception is logged rather than rethrown, so the Searcher loop keeps running
				// after a failed search.
				LogUtil.e("T9", "Search Error!", e);
			}
		}
	}

	/**
	 * 打开聊天窗口
	 * 
	 */
	private void gotoChatActivity(PersonDetail item) {
		Intent intent = new Intent();
		intent.putExtra("userId", item.id);
		intent.putExtra("header", item);
		intent.putExtra("title", item.name);
		intent.putExtra("hasOpened", item.hasOpened());
		intent.putExtra("defaultPhone", item.defaultPhone);
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 收藏功能（远程调用）
	 * 
	 */
	private void remoteFavorite(final PersonDetail item) {
		FavoriteRequest req = new FavoriteRequest();
		req.setUserId(item.id);
		final boolean flag = (((item.hasOpened >> 1) & 1) == 1);
		if (flag) {
			req.setFlag(0);
		} else {
			req.setFlag(1);
		}

		NetInterface.doHttpRemote(this, req, new FavoriteResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (r.isSuccess()) {
					item.hasOpened ^= 1 << 1;// 切换opened的第2位
					PersonCacheItem.changeFavorite(item);
					searchAdapter.notifyDataSetChanged();
					if (!flag) {
						AndroidUtils.toastShort(getResources().getString(com.melvenix.client.R.string.favorite_success));
					} else {
						AndroidUtils.toastShort(getResources().getString(com.melvenix.client.R.string.cancel_favorite_success));
					}
				} else {
					AndroidUtils.toastShort(getResources().getString(com.melvenix.client.R.string.favorite_failed));
				}
			}
		});
	}

	/**
	 * 隐藏系统键盘
	 */
	public void hideSysKeyboard() {
		// Hides the soft input through the focused view's window token. It does nothing when no
		// view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 显示系统键盘
	 */
	private void showSysKeyboard() {
		// Asks the input method to show the soft keyboard for searchET.
		InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(searchET, 0);
	}

	/**
	 * 隐藏T9键盘
	 */
	private void hideT9Keyboard() {
		t9Keyboard.setVisibility(View.GONE);
	}

	/**
	 * 显示T9键盘
	 */
	private void showT9Keyboard() {
		t9Keyboard.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化T9搜索键
	 */
	private void initKeyBoard() {
		// The digit buttons append digits, btn_10 appends "*", idDelBtn deletes, and HideKeyBoard
		// switches between the T9 pad and the system keyboard.
		int[] ids = new int[] { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9,
				R.id.btn_10, R.id.idDelBtn, R.id.HideKeyBoard };
		for (int id : ids) {
			findViewById(id).setOnClickListener(keyBoardClickListener);
		}
		// A long press on delete clears the whole field. Returning true consumes the press so the
		// ordinary click handler does not also delete.
		findViewById(R.id.idDelBtn).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				searchET.setText("");
				return true;
			}
		});
		t9Keyboard = (LinearLayout) findViewById(R.id.KeyBoard);

		// Reads the saved keyboard choice for the current getCurCust3gNo() key, defaulting to
		// true. When it is false, both flags are cleared so the switchNumKeyboard call below opens
		// the T9 pad instead of the system keyboard.
		boolean isKeyBoard = ShellSPConfigModule.getInstance().fetchBoolean(ShellContextParamsModule.getInstance().getCurCust3gNo(), "sreach_all_keyboard", true);
		if (!isKeyBoard) {
			isShowSysKeyboard = false;
			isShowHindeKeyboard = false;
		}
		switchNumKeyboard();
	}

	/**
	 * 键盘入口
	 */
	private View.OnClickListener keyBoardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Works on the trimmed current text. Every setText below fires the TextWatcher in
			// initSearchBanner and so starts a search.
			String keyword = searchET.getText().toString().trim();
			switch (id) {
			// Setting the same trimmed text again after switching fires afterTextChanged and
			// repeats the search for the current keyword.
			case R.id.HideKeyBoard:
				switchNumKeyboard();
				TrackUtil.traceEvent(PersonAllSearchActivity.this, "contact_search_switch");
				searchET.setText(keyword);
				return;
			case R.id.btn_1:
				keyword += "1";
				break;
			case R.id.btn_2:
				keyword += "2";
				break;
			case R.id.btn_3:
				keyword += "3";
				break;
			case R.id.btn_4:
				keyword += "4";
				break;
			case R.id.btn_5:
				keyword += "5";
				break;
			case R.id.btn_6:
				keyword += "6";
				break;
			case R.id.btn_7:
				keyword += "7";
				break;
			case R.id.btn_8:
				keyword += "8";
				break;
			case R.id.btn_9:
				keyword += "9";
				break;
			case R.id.btn_10:
				keyword += "*";
				break;
			case R.id.btn_0:
				keyword += "0";
				break;
			case R.id.idDelBtn:
				// With the system keyboard active, a KEYCODE_DEL event is sent so the EditText
				// deletes at its cursor. In T9 mode the last character of the trimmed text is cut
				// instead: "135" becomes "13", and "1" becomes "".
				if (isShowSysKeyboard) {
					searchET.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					return;
				} else {
					int len = keyword.length();
					if (len > 1) {
						keyword = keyword.substring(0, len - 1);
						searchET.setText(keyword);
						return;
					} else {
						searchET.setText("");
						return;
					}
				}
			}
			// Only the digit and "*" buttons reach this point; the other cases return earlier.
			searchET.setText(keyword);
		}
	};

	/**
	 * 初始化搜索框
	 */
	private void initSearchBanner() {
		searchET = (EditText) findViewById(R.id.idSearchInput);

		final EditText hideET_two = (EditText) findViewById(R.id.idHideInput);
		hideET_two.setInputType(InputType.TYPE_NULL);
		// Touching the field hides the T9 pad and sets isShowSysKeyboard true and
		// isShowHindeKeyboard false, matching the state after switchNumKeyboard shows the system
		// keyboard. Returning false lets the EditText still take focus and place the cursor.
		searchET.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (t9Keyboard.getVisibility() != View.GONE) {
					hideT9Keyboard();
				}
				searchET.setCursorVisible(true);
				isShowSysKeyboard = true;
				isShowHindeKeyboard = false;
				hideKeyBoard.setImageResource(R.drawable.search_design);
				return false;
			}
		});

		searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Moves the cursor to the end of the text whenever the field gains focus.
					searchET.setSelection(searchET.getText().length());
				}
			}
		});

		// Network search sends the whole untrimmed text with begin 0. A non-empty reply switches
		// to search mode and reloads the adapter with the text as highlight keyword; visibility
		// changes are posted through mHandler. Returning false does not consume the editor action.
		final TextView.OnEditorActionListener serverSearch = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				final String serchText = searchET.getText().toString();
				OrgSerchPersonRequest orgSerchPersonRequest = new OrgSerchPersonRequest();
				orgSerchPersonRequest.setWord(serchText);
				orgSerchPersonRequest.setBegin(0);
				NetInterface.doHttpRemote(PersonAllSearchActivity.this, orgSerchPersonRequest, new OrgSerchPersonResponse(),
						new AsynCallback<Response>() {
							@Override
							public void callback(Response r) {
								OrgSerchPersonResponse orgSerchPersonResponse = (OrgSerchPersonResponse) r;
								final List<Object> personDe = orgSerchPersonResponse.getPersonDetails();
								// A null or empty person list hides the result list and shows the
								// no-result text instead.
								if (personDe != null && personDe.size() > 0) {
									switchToSearcherMode();
									searchAdapter.reload(personDe, serchText);
									mHandler.post(new Runnable() {

										@Override
										public void run() {

											findViewById(R.id.person_all_list_lay).setVisibility(View.VISIBLE);
											tvNoResult.setVisibility(View.GONE);
										}
									});
								} else {
									mHandler.post(new Runnable() {

										@Override
										public void run() {

											findViewById(R.id.person_all_list_lay).setVisibility(View.GONE);
											tvNoResult.setVisibility(View.VISIBLE);
										}
									});
								}
							}
						});
				return false;
			}
		};
		searchET.setOnEditorActionListener(serverSearch);

		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// In local mode every change, including clearing the field, goes trimmed to the
				// debouncing Searcher. In network mode only non-empty text sends a request, so
				// clearing the field sends nothing.
				if (!AppPrefs.getIsNetworkOrgTreeInfo()) {
					searcher.waitingToSearch(s.toString().trim());
				} else if (s.length() > 0) {
					serverSearch.onEditorAction(searchET, EditorInfo.IME_ACTION_SEARCH, null);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_all_search_activity);

		searchAdapter = new T9PersonAdapter(this);
		searchListView = (ListView) findViewById(R.id.person_all_list_view);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnTouchListener(onTouchListener);

		hideKeyBoard = (ImageView) findViewById(R.id.HideKeyBoard);
		back_hint_layout = (LinearLayout) findViewById(R.id.back_hint_layout);
		hint_drawable = getResources().getDrawable(R.drawable.college_img_search_normal);
		// setBackground exists from API 16; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			back_hint_layout.setBackground(hint_drawable);
		else
			back_hint_layout.setBackgroundDrawable(hint_drawable);
		back_hint_layout.setVisibility(View.GONE);
		tvNoResult = (TextView) findViewById(com.melvenix.client.R.id.search_common_noresult);

		// initKeyBoard runs before initSearchBanner assigns searchET. This works because
		// switchNumKeyboard delays its work by 100 ms, and the key listeners only read searchET
		// when clicked.
		initKeyBoard();
		initSearchBanner();

		// The Searcher object is always created so waitingToSearch can be called, but the thread
		// only starts in local mode, 250 ms after creation. A keyword set before start leaves
		// changed true, so run skips its first wait.
		searcher = new Searcher();
		if (!AppPrefs.getIsNetworkOrgTreeInfo()) {
			searchListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					searcher.startSearcher();
				}
			}, 250);

		}

		// Clearing empties the text, which triggers an empty search in local mode, and empties the
		// adapter. Copying isShowSysKeyboard into isShowHindeKeyboard makes switchNumKeyboard
		// reopen the keyboard currently in use.
		findViewById(R.id.search_clear_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchET.setText("");
				searchAdapter.reload(new ArrayList<Object>());
				isShowHindeKeyboard = isShowSysKeyboard;
				switchNumKeyboard();
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendUmengInfo(curSearchKeyword);
				finish();
			}
		});
		findViewById(R.id.person_sreach_text_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public static int count = 0;

	@Override
	public void finish() {
		PhoneWindowManager.cancelFloatToast();
		// Saves the active keyboard under the same key initKeyBoard reads, so the next visit opens
		// the same keyboard.
		ShellSPConfigModule.getInstance().putBoolean(ShellContextParamsModule.getInstance().getCurCust3gNo(), "sreach_all_keyboard", isShowSysKeyboard);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		sendUmengInfo(curSearchKeyword);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PhoneWindowManager.cancelFloatToast();
		// Stops the Searcher under the same condition onCreate uses to start it.
		if (!AppPrefs.getIsNetworkOrgTreeInfo()) {
			searcher.destorySeacher();
		}
		// Clears the drawable's callback so it keeps no reference to the layout view after the
		// activity is destroyed.
		hint_drawable.setCallback(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EContactApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		PhoneWindowManager.cancelFloatToast();
		super.onResume();
		EContactApplication.activityResumed();
	}

	/**
	 * 跳转到分组模式
	 */
	private void switchToGroupMode() {
		searcher_mode = false;
		findViewById(R.id.person_all_list_lay).setVisibility(View.GONE);
		findViewById(R.id.search_clear_btn).setVisibility(View.GONE);
	}

	/**
	 * 切换T9/系统键盘
	 */
	private void switchNumKeyboard() {
		// The switch runs 100 ms later on the UI thread. Starting with isShowHindeKeyboard true,
		// it shows the system keyboard and sets the flag false; the next call shows the T9 pad and
		// sets it true again.
		t9Keyboard.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowHindeKeyboard) {
					searchET.setCursorVisible(true);
					isShowSysKeyboard = true;
					hideT9Keyboard();
					showSysKeyboard();
					hideKeyBoard.setImageResource(R.drawable.search_design);
					back_hint_layout.setVisibility(View.GONE);
				} else {
					searchET.setCursorVisible(false);
					hideSysKeyboard();
					isShowSysKeyboard = false;
					showT9Keyboard();
					hideKeyBoard.setImageResource(R.drawable.search_system);
				}
				isShowHindeKeyboard = !isShowHindeKeyboard;
			}
		}, 100);
	}

	/**
	 * 切换到搜索模式
	 */
	private void switchToSearcherMode() {
		// The flag is set at once so later doT9Search calls skip this method. View.post accepts
		// calls from any thread, so the Searcher thread may trigger the delayed visibility change.
		searcher_mode = true;
		searchListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.person_all_list_lay).setVisibility(View.VISIBLE);
				findViewById(R.id.search_clear_btn).setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	/**
	 * 友盟统计
	 */
	private void sendUmengInfo(String curSearchKeyword) {
		// A keyword made only of CJK characters is tagged Chinese, and one made only of digits is
		// tagged phone number; anything else counts as pinyin. Blank keywords are skipped first,
		// so the [0-9]* pattern never matches an empty string here. A false isShowHindeKeyboard
		// means the system keyboard is shown, which is recorded as the full keyboard.
		if (!StringUtils.isBlank(curSearchKeyword)) {
			HashMap<String, String> map = new HashMap<String, String>();

			Pattern pattern_cn = Pattern.compile("[\\u4e00-\\u9fa5]+");
			Pattern pattern_num = Pattern.compile("[0-9]*");
			if (pattern_cn.matcher(curSearchKeyword).matches()) {
				map.put("搜索类型", "中文");
			} else if (pattern_num.matcher(curSearchKeyword).matches()) {
				map.put("搜索类型", "手机号");
			} else {
				map.put("搜索类型", "拼音");
			}
			if (!isShowHindeKeyboard) {
				map.put("搜索键盘", "全键盘");
			} else {
				map.put("搜索键盘", "T9键盘");
			}
			TrackUtil.traceEvent(PersonAllSearchActivity.this, "contact_search_type");
		}
	}

	/**
	 * T9搜索
	 * 
	 */
	private class Searcher extends Thread {
		/**
		 * waitingToSearch sets changed. count counts the 10 ms ticks since the last change was
		 * consumed.
		 */
		private AtomicBoolean changed = new AtomicBoolean(false);
		private AtomicInteger count = new AtomicInteger(0);

		private String keyword;

		private boolean running;

		public Searcher() {
			super();
			setName("searcher controll thread");
			running = true;
		}

		/**
		 * 关闭搜索
		 */
		public void destorySeacher() {
			// notifyAll wakes a thread blocked in wait. Because running is cleared afterwards, the
			// woken loop may finish one more debounce-and-search pass before it sees false and
			// exits.
			synchronized (this) {
				notifyAll();
			}
			running = false;
		}

		@Override
		public void run() {
			// Each pass resets the tick count, waits for a change, waits for the keyword to
			// settle, and then searches.
			while (running) {
				count.set(0);
				synchronized (this) {
					try {
						// Checking changed inside the lock before waiting keeps the thread from
						// blocking when a keyword arrived before it got here, for example before
						// start ran.
						if (!changed.get()) {
							wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 关键字在两次间隔内未变化时才开始搜索
				while (count.intValue() < 2) {
					try {
						Thread.sleep(10);
						count.incrementAndGet();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (changed.get()) {
						LogUtil.i("Searcher", "keyword changed ：" + keyword + " count " + count);
						count.set(0);
						changed.set(false);
					}
				}
				LogUtil.i("Searcher", "searching ：" + keyword);
				// keyword stays null until the first text change reaches waitingToSearch.
				if (keyword != null) {
					doT9Search(keyword);
				}
			}
		}

		public void startSearcher() {
			start();
		}

		/**
		 * Sets changed before replacing the keyword and calls T9.get().stop() before waking the
		 * thread, so a waiting thread sees the change as soon as it wakes.
		 */
		public void waitingToSearch(String keyword) {
			changed.set(true);
			this.keyword = keyword;
			T9.get().stop();
			synchronized (this) {
				notifyAll();
			}
		}
	}

	class T9PersonAdapter extends HeaderController.HeaderAdapter<Object> {
		int checkStatus = -1;

		public T9PersonAdapter(Context context) {
			super(context, com.melvenix.client.R.layout.fag_xt_contact_search_item);
		}

		/**
		 * In network mode the entries are the PersonDetail objects from the server reply. In local
		 * mode they are T9SearchResult entries, turned into the cached person by id, which is what
		 * render casts to PersonDetail.
		 */
		@Override
		public Object getItem(int position) {
			Object o;
			if (AppPrefs.getIsNetworkOrgTreeInfo()) {
				o = dataList.get(position);
			} else {
				T9SearchResult sr = (T9SearchResult) super.getItem(position);
				o = Cache.getPerson(sr.getId());
			}
			return o;
		}

		/**
		 * 关键字高亮显示
		 * 
		 * @param content
		 *            需要显示的内容
		 * @param mapkeyWords
		 *            要高亮显示的字
		 */
		private SpannableStringBuilder getSpannableStringBuilder(String content, String mapkeyWords) {
			// Pattern.quote makes keyword characters such as "*" from the T9 pad match literally.
			// Every match is coloured: in "13813", the keyword "13" colours 0–2 and 3–5.
			Pattern pattern = Pattern.compile(Pattern.quote(mapkeyWords));
			Matcher m = pattern.matcher(content);
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			while (m.find()) {
				style.setSpan(new ForegroundColorSpan(getResources().getColor(com.melvenix.client.R.color.bg_select_blue)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return style;

		}

		@Override
		protected void render(Object obj, View view, int position) {
			final PersonDetail item = (PersonDetail) obj;
			// Child views are looked up once per row view and kept in its tag for reuse.
			// widget41's tag is set again below so that recycled rows carry the current position.
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();

				viewHolder.photo = (ImageView) view.findViewById(R.id.photo);
				viewHolder.TextNumber = (TextView) view.findViewById(R.id.TextNumber);
				viewHolder.TextName = (TextView) view.findViewById(R.id.TextName);
				viewHolder.TextOrgName1 = (TextView) view.findViewById(com.melvenix.client.R.id.TextOrgName1);
				viewHolder.TextPositionName = (TextView) view.findViewById(R.id.TextPositionName);

				viewHolder.personAvailable = view.findViewById(R.id.person_available);
				viewHolder.personDelete = view.findViewById(R.id.person_deleted);

				viewHolder.tv_unactivated = (TextView) view.findViewById(R.id.tv_unactivated);
				viewHolder.widget41 = (RelativeLayout) view.findViewById(R.id.widget41);
				viewHolder.widget41.setTag(position);
				viewHolder.list_dividing_line = (LinearLayout) view.findViewById(R.id.list_dividing_line);

				view.setTag(viewHolder);
			}
			T9SearchResult sr = null;
			// The raw T9SearchResult is only available in local mode, where it supplies the search
			// word for number highlighting.
			if (!AppPrefs.getIsNetworkOrgTreeInfo()) {
				sr = (T9SearchResult) super.getItem(position);
			}
			viewHolder.widget41.setTag(position);
			String portaitUrl = ImageLoaderUtils.getResizeUrl(item.photoUrl, 180);
			ImageLoaderUtils.displayImage(portaitUrl, viewHolder.photo, com.melvenix.client.R.drawable.common_img_userpic_normal, false,90);
			viewHolder.widget41.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ActivityIntentTools.gotoPersonInfoActivity(PersonAllSearchActivity.this, item);
				}
			});

			viewHolder.TextOrgName1.setVisibility(StringUtils.isStickBlank(item.department) ? View.GONE : View.VISIBLE);
			viewHolder.TextOrgName1.setText(VerifyTools.isEmpty(item.department) ? "" : item.department.trim());
			String phone = "";

			// A blank default phone becomes "", so phone is never null below.
			if (StringUtils.isStickBlank(item.defaultPhone)) {
				phone = "";
			} else {
				phone = String.valueOf(item.defaultPhone);
			}
			// A default phone that is the literal text "null" is shown as empty, in both network
			// and local mode.
			if (AppPrefs.getIsNetworkOrgTreeInfo()) {
				viewHolder.TextNumber.setText(phone);

				if (!TextUtils.isEmpty(item.defaultPhone)) {
					if (item.defaultPhone.equals("null")) {
						viewHolder.TextNumber.setText("");
					} else {
						if (!TextUtils.isEmpty(getKeyWords())) {
							SpannableStringBuilder spannableString = getSpannableStringBuilder(item.defaultPhone, getKeyWords());
							viewHolder.TextNumber.setText(spannableString);

						} else {
							viewHolder.TextNumber.setText(item.defaultPhone);
						}
					}
				} else {
					viewHolder.TextNumber.setText("");
				}

			} else {
				// When the T9 search word has four or more characters, its first occurrence in the
				// phone is wrapped in a colour tag and parsed with Html.fromHtml. If the adapter
				// has keywords, the resulting text is coloured again by getSpannableStringBuilder.
				if (sr.getSearchWord().length() >= 4) {

					Spanned number = Html.fromHtml(phone.replaceFirst(sr.getSearchWord(), "<font color=\"#1a85ff\">" + sr.getSearchWord() + "</font>"));
					viewHolder.TextNumber.setText(number != null && VerifyTools.isEmpty(number.toString()) ? "" : number.toString());
					if (!TextUtils.isEmpty(getKeyWords())) {
						SpannableStringBuilder spannableString = getSpannableStringBuilder(number.toString(), getKeyWords());
						viewHolder.TextNumber.setText(spannableString);

					}
				} else {
					if (!TextUtils.isEmpty(item.defaultPhone)) {
						if (item.defaultPhone.equals("null")) {
							viewHolder.TextNumber.setText("");
						} else {
							if (!TextUtils.isEmpty(getKeyWords())) {
								SpannableStringBuilder spannableString = getSpannableStringBuilder(item.defaultPhone, getKeyWords());
								viewHolder.TextNumber.setText(spannableString);

							} else {
								viewHolder.TextNumber.setText(item.defaultPhone);
							}
						}
					} else {
						viewHolder.TextNumber.setText("");
					}
				}
			}
			if (!TextUtils.isEmpty(getKeyWords())) {

				if (!TextUtils.isEmpty(item.name)) {

					Pattern pattern = Pattern.compile(Pattern.quote(getKeyWords()));
					Matcher m = pattern.matcher(item.name);
					while (m.find()) {
						SpannableStringBuilder style = new SpannableStringBuilder(item.name);
						style.setSpan(new ForegroundColorSpan(getResources().getColor(com.melvenix.client.R.color.bg_select_blue)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					}

				}

			}
			// The name is coloured only when both a keyword and a name exist; otherwise plain text
			// is shown, with a null name shown as "".
			if (!TextUtils.isEmpty(getKeyWords()) && !TextUtils.isEmpty(item.name)) {
				SpannableStringBuilder spannableString = getSpannableStringBuilder(item.name, getKeyWords());
				viewHolder.TextName.setText(spannableString);

			} else {
				viewHolder.TextName.setText(VerifyTools.isEmpty(item.name) ? "" : item.name);
			}

			// 显示用户是否已开启
			if (item.hasOpened == -1) {
				viewHolder.tv_unactivated.setVisibility(View.VISIBLE);
				viewHolder.tv_unactivated.setText(context.getResources().getString(com.melvenix.client.R.string.canceled));
			} else {
				viewHolder.tv_unactivated.setVisibility(item.hasOpened() ? View.GONE : View.VISIBLE);

				if (!item.hasOpened()) {
					viewHolder.tv_unactivated.setText(context.getResources().getString(R.string.unactivated));
				}
			}
		}

		/**
		 * Caches one row's child views so render does not look them up on every call.
		 */
		class ViewHolder {
			ImageView photo;
			TextView TextNumber;
			TextView TextName;
			TextView TextOrgName1;
			TextView TextPositionName;
			LinearLayout person_detail;
			View personAvailable;
			View personDelete;
			TextView tv_unactivated;
			RelativeLayout widget41;
			LinearLayout list_dividing_line;

		}

	}

}
