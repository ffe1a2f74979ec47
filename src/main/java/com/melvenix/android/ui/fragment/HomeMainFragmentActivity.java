/*
 * Main screen activity built in code: a fragment container above a GridView footer of five tabs,
 * whose order may be restored from the adapter's saved list. Tabs are identified by their
 * original-position constant, not by grid index; each fragment is added once, tagged by that
 * constant, and switched by hide and show, while the timeline tab opens a separate activity. A
 * weak static reference serves finishSelf, unread counts are recounted on resume and on bus
 * events, and push, reminder, invite and scheme-URI data from the launching intent is routed here.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.domain.GridMenuItem;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.event.GetUnreadMsgChangedEvent;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.activity.TimelineActivity;
import com.melvenix.android.ui.adapter.GVMenuAdapter;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.ui.view.MutilClickGesture;
import com.melvenix.android.unlockgesture.ZdLockService;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部页签（消息、通讯录、应用、我；“动态”打开 TimelineActivity），页签顺序与选中项保存在本地。
 * 也处理通知栏/推送带来的参数（NOTIFICATION_BAIDU_PUSH_MESSAGE、to_switch_company、NOTIFICATION_TARGET_TYPE、from）
 * 以及启动界面转来的 cloudhub:// 地址。
 */
public class HomeMainFragmentActivity extends MelveNixFragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * handleIntent removes this extra after use, so later reads of the same intent do not repeat
	 * the push handling.
	 */
	public static final String EXTRA_PUSH_MESSAGE = "NOTIFICATION_BAIDU_PUSH_MESSAGE";
	private static final String STATE_TAB = "home_tab";

	// 页签的原始位置（GridMenuItem.orgPosition）
	private static final int TAB_MESSAGE = 0;
	private static final int TAB_CONTACT = 1;
	private static final int TAB_APP = 2;
	private static final int TAB_ME = 3;
	private static final int TAB_TIMELINE = 4;

	/**
	 * Weak so the static field does not keep a finished activity alive.
	 */
	private static WeakReference<HomeMainFragmentActivity> sInstance;

	private GridView mFooter;
	private GVMenuAdapter mMenuAdapter;
	private List<GridMenuItem> mMenuItems;
	/**
	 * -1 until the first showTab, so that call never takes the repeat-tap branch.
	 */
	private int mCurrentTab = -1;

	/** 关闭主界面（退出登录、切换企业时） */
	public static void finishSelf() {
		// Does nothing if no instance exists or it has already been collected.
		HomeMainFragmentActivity act = sInstance == null ? null : sInstance.get();
		if (act != null && !act.isFinishing()) {
			act.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = new WeakReference<HomeMainFragmentActivity>(this);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.home_main_container);
		// Height 0 with weight 1 gives the container all the height left over after the footer's
		// wrapped height.
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mFooter = new GridView(this);
		mFooter.setId(R.id.home_main_footer);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mFooter.setBackgroundColor(0xFFF8F8F8);
		root.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		// Order matters: initFooter fills mMenuItems, createTabs adds a hidden fragment per tab
		// from it, and showTab then only reveals one and sets the footer selection.
		initFooter();
		createTabs();
		// After recreation the saved tab constant is restored, otherwise the message tab is shown.
		showTab(savedInstanceState != null ? savedInstanceState.getInt(STATE_TAB, TAB_MESSAGE) : TAB_MESSAGE);

		BusProvider.register(this);
		// 开始轮询新消息
		EcLite.delayNeedUpdate(0);
		if (AppPrefs.islock()) {
			ZdLockService.startService(this);
		}
		// Intent extras are handled only on a fresh start, so recreation does not repeat push
		// navigation.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
	}

	@Override
	protected void initTitleBar() {
		// 主界面没有返回按钮，标题随页签变化
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new extras.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.activityResumed();
		refreshUnreadCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EContactApplication.activityPaused();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the original-position constant that showTab expects, not a grid index.
		outState.putInt(STATE_TAB, mCurrentTab);
	}

	@Override
	protected void onDestroy() {
		BusProvider.unregister(this);
		// Clears the reference only if a newer instance has not already replaced it.
		if (sInstance != null && sInstance.get() == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	private void initFooter() {
		List<GridMenuItem> defaults = new ArrayList<GridMenuItem>();
		defaults.add(newItem(TAB_MESSAGE, R.string.home_tab_message));
		defaults.add(newItem(TAB_CONTACT, R.string.tongxunlu));
		defaults.add(newItem(TAB_APP, R.string.home_tab_app));
		defaults.add(newItem(TAB_TIMELINE, R.string.publictimeline));
		defaults.add(newItem(TAB_ME, R.string.footer_menu_me));

		// A copy, so reordering mMenuItems leaves defaults intact as the source of this install's
		// resource ids.
		mMenuItems = new ArrayList<GridMenuItem>(defaults);
		mMenuAdapter = new GVMenuAdapter(this, mMenuItems);
		// 恢复保存的页签顺序（资源id以本次安装的为准）
		List<GridMenuItem> saved = mMenuAdapter.getLocalListDatas();
		// Saved entries supply only the order: each is matched by orgPosition to a fresh default
		// item, so saved positions 3,0,1,2,4 put the Me item first. If the sizes differ, or
		// matching yields fewer than five items, the default order stays.
		if (saved != null && saved.size() == defaults.size()) {
			List<GridMenuItem> ordered = new ArrayList<GridMenuItem>();
			for (GridMenuItem s : saved) {
				for (GridMenuItem d : defaults) {
					// The contains check stops a duplicated saved position from adding one item
					// twice; the slot then stays unfilled and the size check below rejects the
					// order.
					if (d.orgPosition == s.orgPosition && !ordered.contains(d)) {
						ordered.add(d);
					}
				}
			}
			if (ordered.size() == defaults.size()) {
				mMenuItems.clear();
				mMenuItems.addAll(ordered);
			}
		}
		// 双击“消息”页签：重新拉取会话列表
		mMenuAdapter.setMutilClickGesture(new MutilClickGesture(this, new MutilClickGesture.OnMutilClickListener() {
			@Override
			public void onMutilClick() {
				Fragment f = getSupportFragmentManager().findFragmentByTag(tabTag(TAB_MESSAGE));
				if (f instanceof KDBaseFragment) {
					((KDBaseFragment) f).onShowRepeat(HomeMainFragmentActivity.this);
				}
			}
		}));
		// One column per item keeps all tabs in a single row.
		mFooter.setNumColumns(mMenuItems.size());
		mFooter.setAdapter(mMenuAdapter);
		mFooter.setOnItemClickListener(this);
	}

	private static GridMenuItem newItem(int orgPosition, int strRid) {
		GridMenuItem item = new GridMenuItem();
		item.orgPosition = orgPosition;
		item.itemStrRid = strRid;
		item.iconNormalRid = R.drawable.home_tab_icon_normal;
		item.iconDownRid = R.drawable.home_tab_icon_selected;
		return item;
	}

	private int positionOf(int orgPosition) {
		for (int i = 0; i < mMenuItems.size(); i++) {
			if (mMenuItems.get(i).orgPosition == orgPosition) {
				return i;
			}
		}
		// Falls back to index 0 when the constant is not in the list.
		return 0;
	}

	private static String tabTag(int orgPosition) {
		return "home_tab_" + orgPosition;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Maps the grid index back to the constant, since a restored order can differ from the
		// constants.
		showTab(mMenuItems.get(position).orgPosition);
	}

	private void showTab(int orgPosition) {
		// The timeline tab never becomes current; the selection and title stay on the previous
		// tab.
		if (orgPosition == TAB_TIMELINE) {
			startActivity(new Intent(this, TimelineActivity.class));
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment target = fm.findFragmentByTag(tabTag(orgPosition));
		// Tapping the tab already shown asks its fragment to handle a repeat instead of running
		// the transaction again.
		if (orgPosition == mCurrentTab && target instanceof KDBaseFragment) {
			((KDBaseFragment) target).onShowRepeat(this);
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		for (GridMenuItem item : mMenuItems) {
			Fragment f = fm.findFragmentByTag(tabTag(item.orgPosition));
			// Hides every other existing tab fragment so only the target is visible in the shared
			// container.
			if (f != null && item.orgPosition != orgPosition) {
				ft.hide(f);
			}
		}
		// createTabs has normally added it already; this covers a tab fragment that is still
		// absent.
		if (target == null) {
			target = createTab(orgPosition);
			ft.add(R.id.home_main_container, target, tabTag(orgPosition));
		} else {
			ft.show(target);
		}
		// Committed synchronously so the fragment is attached before onShowInParentActivity below;
		// allowing state loss lets this run even after state was saved.
		ft.commitNowAllowingStateLoss();

		mCurrentTab = orgPosition;
		int position = positionOf(orgPosition);
		// The selection uses the grid index, and the title uses that item's string.
		mMenuAdapter.setSelectedIconRes(position);
		if (mTitleBar != null) {
			mTitleBar.setTopTitle(mMenuItems.get(position).itemStrRid);
		}
		if (target instanceof KDBaseFragment) {
			((KDBaseFragment) target).onShowInParentActivity(this);
		}
	}

	/** 启动时创建各页签（隐藏），如“我”页签创建时静默拉取企业列表，消息轮询要用 */
	private void createTabs() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (GridMenuItem item : mMenuItems) {
			// Skips the timeline constant, which has no fragment, and tabs the fragment manager
			// already restored after recreation.
			if (item.orgPosition != TAB_TIMELINE && fm.findFragmentByTag(tabTag(item.orgPosition)) == null) {
				Fragment f = createTab(item.orgPosition);
				ft.add(R.id.home_main_container, f, tabTag(item.orgPosition)).hide(f);
			}
		}
		ft.commitNowAllowingStateLoss();
	}

	private static Fragment createTab(int orgPosition) {
		switch (orgPosition) {
			case TAB_CONTACT:
				return new XTColleagueFragment();
			case TAB_APP:
				return new XTApplicationFragment();
			case TAB_ME:
				return new MeFragment();
			case TAB_MESSAGE:
			// Unknown constants fall back to the message list.
			default:
				return new MessageFragment();
		}
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Serializable push = intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);
		// Values that are not a PushMessage, including null, skip push handling.
		if (push instanceof PushMessage) {
			intent.removeExtra(EXTRA_PUSH_MESSAGE);
			MelvenixPushManager.clreanNotification();
			String eid = push instanceof BaiduPushMessage ? ((BaiduPushMessage) push).eid : null;
			// Switching company wins and returns, so the chat and the later checks for this intent
			// are skipped.
			if (intent.getBooleanExtra("to_switch_company", false) && !TextUtils.isEmpty(eid)) {
				// 推送来自另一个企业：先切换到该企业
				ActivityIntentTools.gotoSwitchCompanyActivity(this, eid);
				return;
			}
			// The message list is shown first, then the pushed group's chat if the push names one.
			showTab(TAB_MESSAGE);
			String groupId = ((PushMessage) push).groupId;
			if (!TextUtils.isEmpty(groupId)) {
				ActivityIntentTools.gotoChatActivityFromPush(this, groupId);
			}
		}
		// The reminder, invite and URI checks are independent, so one intent can trigger several
		// of them.
		if ("MS".equals(intent.getStringExtra("NOTIFICATION_TARGET_TYPE"))) {
			// 签到提醒
			intent.removeExtra("NOTIFICATION_TARGET_TYPE");
			startActivity(new Intent(this, MobileCheckInActivity.class));
		}
		if ("invite".equals(intent.getStringExtra("from"))) {
			// 加入企业未完成：到“我”页签（切换/创建企业）
			intent.removeExtra("from");
			showTab(TAB_ME);
		}
		handleSchemeUri(intent.getData());
	}

	/** 启动界面转来的 cloudhub:// 地址 */
	private void handleSchemeUri(Uri uri) {
		// Ignores a missing URI, any other scheme, or a URI that SchemeUtil reports as verified.
		if (uri == null || !"cloudhub".equals(uri.getScheme()) || SchemeUtil.isVerified(uri.toString())) {
			return;
		}
		String host = uri.getHost();
		// Start and local hosts need no action here.
		if (SchemeUtil.SCHEME_START.equals(host) || SchemeUtil.SCHEME_LOCAL.equals(host)) {
			return;
		}
		if (SchemeUtil.SCHEME_SHARE.equals(host)) {
			// 与其他应用的分享一样：先选接收人，再由分享确认框发送
			Intent share = new Intent(this, PersonContactsSelectActivity.class);
			// Each query parameter is copied as a string extra, so ?text=hi becomes extra "text"
			// with value "hi".
			for (String key : uri.getQueryParameterNames()) {
				share.putExtra(key, uri.getQueryParameter(key));
			}
			startActivity(share);
		} else if (SchemeUtil.SCHEME_INVITE.equals(host)) {
			ActivityIntentTools.checkIsAdmin(this, SchemeUtil.SCHEME_INVITE);
		} else {
			SchemeUtil.parseSchemeUri(this, uri.toString(), null);
		}
	}

	/** 重新统计会话未读数，显示在“消息”页签上 */
	public void refreshUnreadCount() {
		// The count query runs off the UI thread; failures are ignored.
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
			// Carries the result from run to success on the same task object.
			private int count;

			@Override
			public void run(Object data) throws AbsException {
				count = new XTMessageDataHelper(HomeMainFragmentActivity.this).queryAllUnreaderCount();
			}

			@Override
			public void success(Object data) {
				// Results arriving after the activity started finishing are dropped.
				if (!isFinishing() && mMenuAdapter != null) {
					// The badge goes to the message tab's current grid index, which need not be 0
					// after reordering.
					mMenuAdapter.setItemUnreadCount(positionOf(TAB_MESSAGE), count,
							GridMenuItem.UNREADCOUNT_TYPE_BIG_NUM);
					AppPrefs.setMsgUnreadCount(count);
				}
			}

			@Override
			public void fail(Object data, AbsException exception) {
			}
		});
	}

	@Subscribe
	public void onUnreadMsgChanged(GetUnreadMsgChangedEvent event) {
		refreshUnreadCount();
	}

	/** 页签区的高度 */
	public int getFooterViewHeight() {
		// 0 before onCreate or before the footer is laid out.
		return mFooter == null ? 0 : mFooter.getHeight();
	}

	/** 回到桌面，主界面保留在后台 */
	public void moveTaskToBack() {
		moveTaskToBack(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed: the app tab gets its own back handling, and every other tab
			// sends the task to the background instead of finishing.
			Fragment f = getSupportFragmentManager().findFragmentByTag(tabTag(mCurrentTab));
			if (f instanceof XTApplicationFragment) {
				((XTApplicationFragment) f).onBackPress();
			} else {
				moveTaskToBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
