/*
 * Static helpers for UI code that turn regex matches in a TextView into clickable spans (URL spans
 * open NewsWebViewActivity), throttle repeated clicks through shared static fields, and cache a
 * BadgeView on its host view as a tag. They also show and hide the soft keyboard and manage
 * launcher shortcuts by broadcasting install or uninstall intents and querying the launcher's
 * favorites provider; checkShortCut drives the shortcut steps from SharedPreferences flags. The
 * rest detect a version change against AppPrefs, copy to the clipboard, check foreground or
 * background state through ActivityManager, and set compound drawables.
 */
package com.melvenix.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.HightLightTaskClickSpan;
import com.melvenix.android.ui.view.HightLightTaskClickSpan.HightLightTaskClickListener;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityUtils {

	public static final String TASK_MANAGER = "通知管理员";
	/**
	 * Alternation text; when passed as the TASK_MATCHERS argument below, each occurrence of any
	 * one word becomes its own highlighted span.
	 */
	public static final String TASK_MATCHERS = "今天|明天|后天|早上|上午|中午|下午|晚上|开会";
	public static final Pattern NAME_MATCHER = Pattern.compile(
			"@[^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+", Pattern.CASE_INSENSITIVE);
	/**
	 * textColor is a color resource id resolved through getColor, not a color value. The pattern
	 * text is compiled on every call, so an invalid pattern throws PatternSyntaxException here.
	 */
	public static void makeHigthLightTaskText(final TextView textView,
			SpannableString text, String TASK_MATCHERS,
			HightLightTaskClickListener listener, int textColor) {
		if (textView == null || text == null) {
			return;
		}
		// Held in a final local so the anonymous URL listener can start the web activity with it.
		final Context ctx = textView.getContext();
		// Spans go onto this builder, and the builder is what is finally set on the view.
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		Pattern p = Pattern.compile(TASK_MATCHERS);
		Matcher matcher = p.matcher(text);
		boolean isFind = false;
		while (matcher.find()) {
			isFind = true;
			style.setSpan(
					new HightLightTaskClickSpan(matcher.group(),
							textView.getContext().getResources()
									.getColor(textColor), listener), matcher
							.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// URL spans are added after the keyword spans, so a keyword that sits inside a URL carries
		// both spans.
		Matcher matcherAtURL = WebPattern.WEB_URL.matcher(text);
		while (matcherAtURL.find()) {
			String resultString = matcherAtURL.group();
			isFind = true;
			style.setSpan(
					new HightLightTaskClickSpan(matcherAtURL.group(), textView
							.getContext().getResources()
							.getColor(R.color.high_text_color),
							new HightLightTaskClickListener() {
								@Override
								public void onClick(String text) {
									gotoNewsWebActivity(ctx, text);
								}
							}, true), matcherAtURL.start(),
							matcherAtURL.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// LinkMovementMethod is needed for ClickableSpan-style clicks to reach the spans, and it
		// is installed only when at least one span was added; otherwise the view keeps its current
		// movement method.
		if (isFind) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// The text is set even when nothing matched.
		textView.setText(style);
	}
	
	//查看新闻
		public static void gotoNewsWebActivity(Context context , String resultString){
			// No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity. The URL
			// travels in the "webviewUrl" extra.
			Intent intent = new Intent(context, NewsWebViewActivity.class);
			intent.putExtra("webviewUrl", resultString);
			context.startActivity(intent);
		}

	/**
	 * 为文本中的日期添加高亮点击
	 * 
	 * @param textView
	 * @param text
	 * @param TASK_MATCHERS
	 * @param listener
	 */
	public static void makeHigthLightTaskText(TextView textView,
			SpannableString text, String TASK_MATCHERS,
			HightLightTaskClickListener listener) {
		// Same as the overload above, but it always uses high_text_color and adds no URL spans.
		if (textView == null || text == null) {
			return;
		}
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		Pattern p = Pattern.compile(TASK_MATCHERS);
		Matcher matcher = p.matcher(text);
		boolean isFind = false;
		while (matcher.find()) {
			isFind = true;
			style.setSpan(new HightLightTaskClickSpan(matcher.group(),
					textView.getContext().getResources()
							.getColor(R.color.high_text_color), listener),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (isFind) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		textView.setText(style);
	}

	private static final long CLICK_TIME_INTERVAL = 1500;// 点击的时间间隔 1500ms
	/**
	 * Shared by every caller of isShouldClick, so throttling is global across screens and not per
	 * view.
	 */
	private static int LAST_CLICK_ID = 0;
	private static long LAST_CLICK_TIME = 0;

	/**
	 * A positive id that differs from the last one is allowed at once and recorded, without
	 * touching the timestamp. The same id, or any id <= 0, is allowed only if more than 1500 ms
	 * have passed since the last throttled success. Example: with LAST_CLICK_TIME = T, a call at
	 * T+900 returns false and a call at T+1600 returns true and stores T+1600.
	 */
	public static boolean isShouldClick(int id) {
		if (id <= 0 || id == LAST_CLICK_ID) {
			long now = System.currentTimeMillis();
			// Math.abs also lets a click through if the clock jumped back by more than 1500 ms.
			if (Math.abs(now - LAST_CLICK_TIME) > CLICK_TIME_INTERVAL) {
				LAST_CLICK_TIME = now;
				return true;
			} else {
				return false;
			}
		} else {
			LAST_CLICK_ID = id;
			return true;
		}
	}

	public static boolean isShouldClick() {
		// -1 always takes the time-based branch, sharing LAST_CLICK_TIME with same-id calls.
		return isShouldClick(-1);
	}

	/**
	 * The badge is cached under the view's own id as the tag key. setTag(int, Object) throws for a
	 * key that is not an application resource id, so the view needs a resource id. Later calls
	 * return the cached badge.
	 */
	public static BadgeView getBadgeView(View view) {
		if (view == null)
			return null;
		BadgeView bgv = (BadgeView) view.getTag(view.getId());
		if (bgv == null) {
			bgv = new BadgeView(view.getContext(), view);
			bgv.setBadgePosition(2);
			view.setTag(view.getId(), bgv);
		}
		return bgv;
	}

	/**
	 * ct must be an Activity with a focused view; a ClassCastException, a missing service or a
	 * null focus is swallowed, and nothing happens.
	 */
	public static void hideInputManager(Context ct) {
		InputMethodManager imm;
		try {
			imm = (InputMethodManager) ct
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				((InputMethodManager) ct
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(((Activity) ct)
								.getCurrentFocus().getWindowToken(), 2);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Any failure is swallowed. The request uses no flags.
	 */
	public static void showInputManager(Context ct, View v) {
		InputMethodManager imm;
		try {
			imm = (InputMethodManager) ct
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, 0);
		} catch (Exception e) {

		}
	}

	/**
	 * The key is injected on a new thread, because Instrumentation's synchronous send methods
	 * cannot run on the main thread. Failures are swallowed, and callers get no result.
	 */
	public static void simulateKey(final int KeyCode) {
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyCode);
				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * There are three steps. If isCheck_shortCut is set and the old shortcut is not yet deleted,
	 * the legacy-named shortcut is removed. If isCheck_newShortCut is unset, the shortcut under
	 * the current app name is removed. If isCheck_shortCut is unset, the shortcut is added and
	 * isCheck_newShortCut plus isthreeShortCut are stored. Trace on first run with all flags
	 * false: step 2 deletes, step 3 adds, and later runs skip step 2. Step 3 repeats while
	 * isCheck_shortCut stays false, and the broadcast's "duplicate" extra asks the launcher not to
	 * duplicate.
	 */
	public static void checkShortCut(Activity act) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(act);
		try {
			if (sp.getBoolean("isCheck_shortCut", false)) {
				if (!sp.getBoolean("isDelete_oldShortCut", false)) {
					delShortcut(act, "金蝶微博");
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isDelete_oldShortCut", true);
					editor.putBoolean("isCheck_shortCut", false);
					editor.commit();
				}
			}
			if (!sp.getBoolean("isCheck_newShortCut", false)) {
				delShortcut(act, act.getString(com.melvenix.lib.R.string.app_name));
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isDelete_oldShortCut", true);
				editor.putBoolean("isCheck_shortCut", false);
				editor.commit();
			}
			if (!sp.getBoolean("isCheck_shortCut", false)
					&& !sp.getBoolean("isCheck_shortCut", false)) {
				addShortCut(act);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isCheck_newShortCut", true);
				editor.putBoolean("isthreeShortCut", true);
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 为程序创建桌面快捷方式
	public static void addShortCut(Activity act) {
		// The shortcut launches StartActivity as a MAIN/LAUNCHER entry in a new task, titled with
		// app_name and using app_icon.
		Intent installShortCut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		installShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				act.getString(com.melvenix.lib.R.string.app_name)); // 快捷方式的标题
		installShortCut.putExtra("duplicate", false); // 不允许重复创建
		Intent shortCut = new Intent(act, StartActivity.class);
		shortCut.setAction(Intent.ACTION_MAIN);
		shortCut.addCategory(Intent.CATEGORY_LAUNCHER);
		shortCut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCut); // 快捷方式的动作
		ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				act, R.drawable.app_icon);
		installShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes); // 快捷方式的图标

		act.sendBroadcast(installShortCut);
	}
	
	/**
	 * 功能：添加快捷方式
	 * @param context
	 * @param shortcutName：快捷方式名称
	 * @param shortcutIntent：快捷方式的动作
	 * @param drawableId：图标
	 */
	public static void addShortCut(Context context, String shortcutName, Intent shortcutIntent,int drawableId) {
		// No broadcast is sent if the launcher provider already lists a shortcut with this title.
		if(hasShortCut(context, shortcutName)){
			return;
		}
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");// 快捷方式的动作
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName); // 快捷方式的标题
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// Changes the caller's intent in place, replacing any action it had with this fixed action
		// string.
		shortcutIntent.setAction("com.melvenix.android.ui.activity.MobileCheckInActivity");
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); // 快捷方式的动作

		ShortcutIconResource iconRes = ShortcutIconResource
				.fromContext(context, drawableId);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes); // 快捷方式的图标

		context.sendBroadcast(shortcut);

	}

	/**
	 * @Description: 判断是否存在快捷方式
	 */
	public static boolean hasShortCut(Context context, String shortCutName) {
		// Queries the launcher favorites provider for rows whose title equals the trimmed name. A
		// null cursor or zero rows gives false, and a null name returns false before any query.
		boolean result = false;
		if (shortCutName == null)
			return result;

		String AUTHORITY = "com.android.launcher.settings";
		Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
		Cursor c = context.getContentResolver()
				.query(CONTENT_URI,
						new String[] {"title"},
						"title=?",
						new String[] { shortCutName.trim() }, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Same lookup, using this app's trimmed app_name and all columns.
	 */
	public static boolean hasShortCut(Activity activity) {
		boolean isInstallShortcut = false;
		String authority = "com.android.launcher.settings";
		Uri CONTENT_URI = Uri.parse("content://" + authority
				+ "/favorites?notify=true");
		Cursor c = activity.getContentResolver().query(CONTENT_URI, null,
				"title=?", new String[] { activity.getString(com.melvenix.lib.R.string.app_name)
								.trim() }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		return isInstallShortcut;
	}

	/**
	 * The uninstall broadcast carries the name together with a MAIN intent for a fixed component,
	 * so the launcher gets both the title and the target to identify the shortcut.
	 */
	private static void delShortcut(Activity activity, String appName) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		String appClass = "com.melvenix.client.activities.ACT_Start";
		ComponentName comp = new ComponentName("com.melvenix.client", appClass);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				(new Intent(Intent.ACTION_MAIN).setComponent(comp)));
		activity.sendBroadcast(shortcut);
	}

	/**
	 * Returns false when the current version name is empty. When the stored name differs, each
	 * name is cut before the index StringUtils.checkSubStrIndex gives for "." and 2, and the
	 * result is true if these prefixes differ. For example, if that index is the second dot,
	 * stored 3.2.1 against current 3.2.5 gives false and current 3.3.0 gives true. The stored name
	 * must be non-null for equals.
	 */
	public static boolean is_new_or_big_update() {
		String current_version = AndroidUtils.getVersionName();
		String old_version = AppPrefs.getVersion_name();
		boolean result = false;
		// 记录主版本号
		String current_version_number = "", old_version_number = "";
		if (!StringUtils.hasText(current_version)) {
			return false;
		}
		if (!old_version.equals(current_version)) {
			if (StringUtils.hasText(old_version)) {
				int index_old = StringUtils.checkSubStrIndex(old_version, ".",
						2);
				if (index_old != -1) {
					old_version_number = old_version.substring(0, index_old);
				}
			}
			int index_current = StringUtils.checkSubStrIndex(current_version,
					".", 2);
			if (index_current != -1) {
				current_version_number = current_version.substring(0,
						index_current);
			}
			// 主版本号变化时显示更新提示
			if (!current_version_number.equals(old_version_number)) {
				result = true;
			}
			// Stored whenever the names differ, so a second call with the same build returns
			// false.
			AppPrefs.setVersion_name(current_version);
		}
		return result;
	}
	
	/**
	 * Lint's API check is suppressed because the newer ClipboardManager is only reached on
	 * HONEYCOMB and above. Null text does nothing, and no toast is shown.
	 */
	@SuppressLint("NewApi")
	public static void copyText(Context context ,String text){
		if (text != null){
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		            android.content.ClipboardManager cm = (android.content.ClipboardManager) context
		                    .getSystemService(Context.CLIPBOARD_SERVICE);
		            cm.setText(text);
		        } else {
		            android.text.ClipboardManager cm = (android.text.ClipboardManager) context
		                   .getSystemService(Context.CLIPBOARD_SERVICE);
		            cm.setText(text);
		        }
			 
			 ToastUtils.showMessage(context, R.string.toast_copy_text_success);
		}
	}
	/**
	 * 判断当前程序是否在前台
	 * 
	 * @return
	 */
	public static boolean isTopOrBackground(Context mContext) {
		// Compares the package of the top activity in the most recent task with this app's
		// package. get(0) throws if the list is empty, and since Lollipop getRunningTasks only
		// reports the caller's own tasks.
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String packageName = cn.getPackageName();
		if (packageName != null
				&& packageName.equals(mContext.getPackageName()))
			return true;
		else
			return false;
	}
	
	/**
	 * Same check as isTopOrBackground, but it returns false when no task is reported.
	 */
	public static boolean isTopActivity(Context mContext) {
		String packageName = mContext.getPackageName();
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			return packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName());
		}
		return false;
	}

	/**
	 * The first process whose name starts with the package name decides the result, which also
	 * covers subprocesses such as "pkg:remote". The result is true when that process is neither
	 * foreground nor visible, or when the keyguard restricts input. It is false when no process
	 * matches.
	 */
	public static boolean isBackgroundRunning(Context mContext) {
		String processName = mContext.getPackageName();
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);

		if (activityManager == null)
			return false;
		// get running application processes
		List<RunningAppProcessInfo> processList = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo process : processList) {
			if (process.processName.startsWith(processName)) {
				boolean isBackground = process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE ? true
						: false;
				boolean isLockedState = keyguardManager
						.inKeyguardRestrictedInputMode();
				if (isBackground || isLockedState)
					return true;
				else
					return false;
			}
		}
		return false;
	}

	/**
	 * 判断act是否正在退出中
	 * 
	 * @return
	 */
	public static boolean isActivityFinishing(Activity mAct) {
		// A null activity counts as finishing, so callers skip their work.
		return mAct == null ? true : mAct.isFinishing();
	}

	/**
	 * tv must be non-null.
	 */
	public static void cleanTextViewDrawable(TextView tv) {
		tv.setCompoundDrawables(null, null, null, null);
	}

	public static void setTextViewDrawableTop(TextView tv, int resId) {
		if (tv == null)
			return;
		// setCompoundDrawables draws only within the drawable's bounds, so bounds are set first.
		Drawable draw = tv.getContext().getResources().getDrawable(resId);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		tv.setCompoundDrawables(null, draw, null, null);
	}

	public static void setTextViewDrawableLeft(TextView tv, int resId) {
		if (tv == null)
			return;
		Drawable draw = tv.getContext().getResources().getDrawable(resId);
		// A left bound of -5 shifts the drawable 5 px left and widens it to minimum width plus 5.
		draw.setBounds(-5, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		tv.setCompoundDrawables(draw, null, null, null);
	}
	
	/**
	 * The label comes from the package's ApplicationInfo and is cast to String.
	 */
	public static String getApplicationName(Context mAct) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = mAct.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					mAct.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}
	
}
