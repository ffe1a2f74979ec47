/*
 * Static helpers built around one Context stored by regAppContext: string lookup, toasts, language
 * choice, browser launch and package checks, plus nested groups for device info, screen conversion
 * and image decoding. Every helper that calls appCtx() throws a NullPointerException until
 * regAppContext has run.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.Locale;
import java.util.UUID;

/**
 * 应用级上下文、资源、提示与系统信息工具（Application.onCreate 中先调用 regAppContext）
 */
public class AndroidUtils {

	/**
	 * Holds the application context when one is available, so this static field does not keep an
	 * Activity alive.
	 */
	private static Context sAppContext;

	public static void regAppContext(Context context) {
		Context app = context.getApplicationContext();
		// Falls back to the given context when getApplicationContext returns null.
		sAppContext = app != null ? app : context;
	}

	public static Context appCtx() {
		return sAppContext;
	}

	/**
	 * Resolves the string through the stored app context, not through an Activity.
	 */
	public static String s(int resId, Object... formatArgs) {
		return appCtx().getString(resId, formatArgs);
	}

	public static void toastShort(String msg) {
		ToastUtils.showMessage(appCtx(), msg, Toast.LENGTH_SHORT);
	}

	public static void toastLong(String msg) {
		ToastUtils.showMessage(appCtx(), msg, Toast.LENGTH_LONG);
	}

	/**
	 * 当前账号的语言代码（zh、en）：用户选过则用所选的，否则取应用当前语言
	 */
	public static String chooseLanguage(Context context) {
		// A non-blank saved choice wins. Otherwise only a Chinese language yields "zh" (zh_CN and
		// zh_TW both have language "zh"), and any other or a null locale yields "en".
		String code = UserPrefs.getSelectLanguageCode();
		if (!StringUtils.isBlank(code)) {
			return code;
		}
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
			return "zh";
		}
		return "en";
	}

	public static void startBrowser(Activity activity, String url) {
		if (StringUtils.isBlank(url)) {
			return;
		}
		// Whitespace is trimmed before parsing; if no app can handle the intent, a toast asks for
		// a browser instead of the call crashing.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showMessage(activity, R.string.install_browser);
		}
	}

	public static boolean isAppInstalledByPkg(Activity activity, String packageName) {
		if (StringUtils.isBlank(packageName)) {
			return false;
		}
		try {
			// Flags 0 only checks that the package exists; NameNotFoundException means it is not
			// installed.
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 系统与设备信息
	 */
	public static class System {

		private static final String DEVICE_PREFS = "device_info";
		private static final String KEY_DEVICE_ID = "device_id";
		/** 部分设备上所有机器都返回的同一个 ANDROID_ID */
		private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

		/**
		 * 设备标识：优先 ANDROID_ID，取不到时生成随机 ID；首次生成后保存，之后保持不变
		 */
		public static synchronized String genDeviceID() {
			// synchronized so that two first calls cannot each generate and save a different id.
			Context ctx = appCtx();
			SharedPreferences sp = ctx.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
			String id = sp.getString(KEY_DEVICE_ID, null);
			if (!StringUtils.isBlank(id)) {
				return id;
			}
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A blank ANDROID_ID or the shared value is replaced by a random UUID with its dashes
			// removed, 32 hex characters.
			if (StringUtils.isStickBlank(id) || BROKEN_ANDROID_ID.equals(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			// commit writes synchronously, so the id is stored before it is returned; later calls
			// return this stored value without reading ANDROID_ID again.
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
			return id;
		}

		public static String getDeviceModel() {
			return Build.MODEL;
		}

		public static String getVersionName() {
			PackageInfo info = packageInfo();
			// Returns an empty name, or code 0, when the package info cannot be read.
			return info != null && info.versionName != null ? info.versionName : "";
		}

		public static int getVersionCode() {
			PackageInfo info = packageInfo();
			return info != null ? info.versionCode : 0;
		}

		public static boolean isNetworkAvailable() {
			return NetworkUtils.isNetConnect(appCtx());
		}

		public static boolean isSDReady() {
			// True only for MEDIA_MOUNTED; a read-only mount counts as not ready.
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}

		private static PackageInfo packageInfo() {
			Context ctx = appCtx();
			try {
				return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
	}

	/**
	 * 屏幕换算（同 com.melvenix.android.util.AndroidUtils.Screen）
	 */
	public static class Screen {

		public static int dp2pix(float dp) {
			return com.melvenix.android.util.AndroidUtils.Screen.dp2pix(dp);
		}
	}

	/**
	 * 图片数据转换
	 */
	public static class Image {

		/** 图片字节解码为 Bitmap，数据为空或不是图片时返回 null */
		public static Bitmap bytes2bitmap(byte[] data) {
			// Null and empty arrays return null without calling the decoder.
			if (data == null || data.length == 0) {
				return null;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	}
}
