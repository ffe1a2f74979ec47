/*
 * Static helpers for an Android client: network speed and type checks, phone and e-mail
 * validation, URL query parsing, ListView sizing, SMS and phone-number lookups, and the logout and
 * login-state plumbing. Logout starts in clreanData, which runs local teardown on a new thread
 * while a logout request goes out in parallel. That teardown stops sending, destroys EcLite,
 * clears cookies and push, wipes company preferences and cleans the store, then calls
 * logoutClreanCache. logoutClreanCache wipes caches through clreanCache and clreanEnterprise only
 * for user names prefixed dev/ or test/, or for a non-zero server type. isLogin and
 * initXTServiceURL both read the openToken that clreanEnterprise blanks, and setConfig moves
 * per-company keys from a legacy preference file into ShellSPConfigModule.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.android.util.StringUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.message.LogoutRequest;
import com.dornemex.eas.eclite.message.LogoutResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ECUtils {

	private static  ShellSPConfigModule shellSP = ShellSPConfigModule.getInstance();
	
	/**
	 * 测试网络连接状态是否良好
	 * 
	 * @param mContext
	 *            上下文
	 * @return wifi或较快的移动网络时返回true
	 */
	public static boolean isConnectionFast(Context mContext) {

		// Only the active network is checked; with no active network activeNetInfo is null and the
		// method reaches the final return false.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			int type = activeNetInfo.getType();
			int subType = activeNetInfo.getSubtype();
			// Wi-Fi always counts as fast and mobile is judged by its radio subtype; any other
			// network type returns false.
			if (type == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else if (type == ConnectivityManager.TYPE_MOBILE) {
				// GPRS, EDGE, CDMA, 1xRTT and UNKNOWN give false, while the 3G and newer subtypes
				// give true. A subtype not listed here leaves the switch and reaches the final
				// return false.
				switch (subType) {
				case TelephonyManager.NETWORK_TYPE_UMTS:// 3g
					return true;
				case TelephonyManager.NETWORK_TYPE_GPRS:// edge网络
					return false;
				case TelephonyManager.NETWORK_TYPE_EDGE:// edge
					return false;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3g
					return true;
				case TelephonyManager.NETWORK_TYPE_CDMA:// 电信2g
					return false;
				case TelephonyManager.NETWORK_TYPE_1xRTT:// edge网络
					return false;
				case TelephonyManager.NETWORK_TYPE_HSDPA:// 3g
					return true;
				case TelephonyManager.NETWORK_TYPE_HSPA:// 3g
					return true;
				case TelephonyManager.NETWORK_TYPE_HSUPA:// 3g
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_NR:
					return true;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 测试手机号是否合法
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNo(String mobiles) {
		// Accepts an optional '+' and an optional 86 prefix, followed by an 11-digit number
		// starting 13x, 15x (except 154), 17x or 18x. Example: "+8613812345678" and "15012345678"
		// match, but "15412345678" and "14712345678" do not. The pattern is recompiled on every
		// call, and a null argument throws from matcher.
		Pattern p = Pattern.compile("^(\\+?)(86)?((13[0-9])|(15[0-35-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 验证邮箱地址是否正确
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		Pattern p = Pattern.compile("^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");

		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 通过当前网络返回连接类别
	 * 
	 * @param context
	 * @return fail 为无网络，wifi、edge，unknow 为不认识的网络
	 */
	public static String getNetworkType(Activity context) {
		// Returned unchanged as "fail" when there is no active network.
		String netType = "fail";
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		networkInfo.getExtraInfo();
		int nType = networkInfo.getType();
		// On mobile, only the four listed extra-info names (compared in lower case) give "edge";
		// any other value, null included, gives "unknow".
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			if (networkInfo.getExtraInfo() != null && (networkInfo.getExtraInfo().toLowerCase().equals("cmnet") || networkInfo.getExtraInfo().toLowerCase().equals("cmwap")
					|| networkInfo.getExtraInfo().toLowerCase().equals("3gnet") || networkInfo.getExtraInfo().toLowerCase().equals("wwan"))) {
				netType = "edge";
			} else {
				netType = "unknow";
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = "wifi";
		} else {
			// Types other than mobile and Wi-Fi also yield "unknow", so callers must treat that
			// spelling as the catch-all.
			netType = "unknow";
		}
		return netType;
	}

	/**
	 * Takes the text after the first '?', splits it on '&' and each piece on '=', and keeps only
	 * pieces that give exactly two parts. Values are stored as written, with no URL decoding, and
	 * a repeated key keeps its last value. Example: "p?a=1&b=&c=2=3" gives {a=1}, because "b="
	 * splits to one part and "c=2=3" to three. A null, empty or '?'-less url gives an empty map.
	 */
	public static Map<String, String> formatUrlToParam(String url) {
		Map<String, String> param = new HashMap<String, String>();
		if (url != null && !"".equals(url) && url.contains("?")) {
			String paramUlrl = url.substring(url.indexOf("?") + 1);
			if (paramUlrl != null && !TextUtils.isEmpty(paramUlrl)) {
				if (paramUlrl.contains("&")) {
					String[] keyValues = paramUlrl.split("&");
					for (int i = 0; i < keyValues.length; i++) {
						String[] key_value = keyValues[i].split("=");
						if (key_value.length == 2) {
							param.put(key_value[0], key_value[1]);
						}
					}
				} else {
					// Same effect as one loop iteration above, applied to the only pair.
					String[] key_value = paramUlrl.split("=");
					if (key_value.length == 2) {
						param.put(key_value[0], key_value[1]);
					}
				}
			}
		}
		return param;
	}

	/**
	 * 计算ListView控件的高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure, so the height is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is built fresh (no convertView) and measured with unspecified width and height,
		// so it takes its natural size rather than one constrained by the list's width.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 15;
		listView.setLayoutParams(params);
	}
	

	/**
	 * Blanks the stored openToken and open_eid and removes the company number key. After this,
	 * isLogin returns false because it needs a non-blank openToken.
	 */
	public static void clreanEnterprise(){
		AppSPConfigModule.getInstance().putString("openToken", "");
		AppSPConfigModule.getInstance().putString("open_eid", "");
		ShellSPConfigModule.getInstance().removeKey(ShellSPConfigModule.getInstance().getCust3gNoKey());
	}
	
	
	/**
	 * Local teardown runs on a new thread while the logout request is sent right away from the
	 * calling thread; the two are not ordered against each other.
	 */
	public static void clreanData(final Context ctx) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a Looper so that calls below which need one on the
				// current thread can run.
				Looper.prepare();
				// 退出准备删除数据
				DfineAction.insertEnable = false;
				// 停止发送
				EcLite.removeNeed();
				// 通知要清除数据
				EcLite.destroy();
				// 清除cookie
				ECUtils.clearCookies(ctx);
				MelvenixPushManager.unRegisterPush(ctx);
				MelvenixPushManager.clreanNotification();
				
				ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
				// 清空公司标识
				ShellSPConfigModule.getInstance().cleanSP(shellContext.getCurCust3gNo());
				ShellSPConfigModule.getInstance().putLong(shellContext.getCurCust3gNo(), "last_subscribe_public_time", 0L);
						
				AppSPConfigModule.getInstance().setLastCust3gNo("");
				AppSPConfigModule.getInstance().putString(DfineAction.SWITCH_COMPANY_LIST, "");
				AppSPConfigModule.getInstance().putString(DfineAction.SWITCH_COMPANY_LIST_UNCOUNT, "");

				StoreManager.getInstance().cleanup();
				// Runs after the store cleanup and wipes caches only for the user names and server
				// types that logoutClreanCache checks.
				logoutClreanCache(ctx);
				shellContext.setCurCustNo("");
				ShellUtils.clearShellContext();
			}
		}).start();
		LogoutRequest req = new LogoutRequest();
		// The response callback only resets HttpRemoter; any exception from the reset is logged
		// and swallowed so the callback itself does not throw.
		NetInterface.doSimpleHttpRemoter(req, new LogoutResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				try {
					HttpRemoter.resetRemoter();
				} catch (Exception e) {
					LogUtil.e("baidu", "baiduMessage:" + e.getMessage());
				}
			}
		});

	}

	public static void logoutClreanCache(Context ctx) {
		String userName = UserPrefs.getCurrentInputUserName();
		// Full cache and enterprise wipe happens only for user names starting with "dev/" or
		// "test/", or when the server type is not 0. Other users keep their cached data and
		// remembered user name.
		if (userName.startsWith("dev/") || userName.startsWith("test/") || AppPrefs.getServerType() != 0) {
			clreanCache(ctx);
			ECUtils.clreanEnterprise();
			UserPrefs.setCurrentInputUserName("");
		}
	}

	/**
	 * 清除 历史缓存
	 * 
	 * @param ctx
	 */
	public static void clreanCache(Context ctx) {
		AppOperationsUtil.setAppConfigIsUpdate(true);
		// 清除个人缓存
		DfineAction.currentOpenId = Me.get().openId;
		if (StringUtils.isStickBlank(DfineAction.currentOpenId)) {
			return;
		}
		// 清除人员的所有缓存
		File dir = new File(ECContextParameter.getOpenIdPath());
		// Deletes the whole per-openId directory first, then the per-person preference files.
		DeviceTool.delDir(dir);
		// 清除所有Personid的数据
		String login_personid_list = AppSPConfigModule.getInstance().fetchString(DfineAction.LOGIN_PERSONID_LIST);
		if (!StringUtils.isBlank(login_personid_list)) {
			// The list is comma-separated, and each id names its own preferences file
			// "EMP_SHELL_SP_KEY_<id>". Example: "p1,p2" clears EMP_SHELL_SP_KEY_p1 and
			// EMP_SHELL_SP_KEY_p2; a lone "p1" takes the else branch with the same effect.
			if (login_personid_list.indexOf(",") != -1) {
				String[] personIdList = login_personid_list.split(",");
				for (String personId : personIdList) {
					SharedPreferences sp = ctx.getSharedPreferences("EMP_SHELL_SP_KEY_" + personId, Context.MODE_PRIVATE);
					if (sp != null) {
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						// commit writes synchronously on the calling thread, which is the worker
						// thread when this runs from clreanData.
						editor.commit();
					}
				}
			} else {
				SharedPreferences sp = ctx.getSharedPreferences("EMP_SHELL_SP_KEY_" + login_personid_list, Context.MODE_PRIVATE);
				if (sp != null) {
					SharedPreferences.Editor editor = sp.edit();
					editor.clear();
					editor.commit();
				}
			}

		}
		AppSPConfigModule.getInstance().putString(DfineAction.LOGIN_PERSONID_LIST, "");

	}

	/**
	 * 返回是否已经登录
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		// Logged in means both a non-blank openToken and a non-blank server URL; if either is
		// blank the result is false.
		String openToken = AppSPConfigModule.getInstance().fetchString("openToken");
		String empServerUrl = ShellSPConfigModule.getInstance().getServerUrl();
		if (StringUtils.isBlank(openToken) || StringUtils.isBlank(empServerUrl)) {
			return false;
		}
		return true;
	}

	public static void setConfig(Context ctx) {
		// Reads the legacy preferences file. When it names a latest company number, that company's
		// keys are moved across.
		SharedPreferences sp = ctx.getSharedPreferences("EMP_SHELL_SP_KEY", Context.MODE_PRIVATE);
		String latestCust3gNo = sp.getString("latestCust3gNo", "");
		if (!StringUtils.isStickBlank(latestCust3gNo)) {
			loadCustSP(ctx, sp, latestCust3gNo);
		}

	}

	// 将属于该公司的配置项迁移到ShellSPConfigModule中，并从原配置中删除
	@SuppressWarnings("unchecked")
	private static void loadCustSP(Context ctx, SharedPreferences sp, String cust3gNo) {
		// Copies every entry whose key contains cust3gNo into ShellSPConfigModule under an empty
		// scope, then removes it from the source. Removals are staged in the editor and written
		// once by the commit after the loop.
		SharedPreferences.Editor editor = sp.edit();
		Map<String, Object> allNode = (Map<String, Object>) sp.getAll();
		ShellSPConfigModule spConfigModule = ShellSPConfigModule.getInstance();
		if (allNode != null) {
			for (Map.Entry<String, Object> entry : allNode.entrySet()) {
				String key = entry.getKey();
				String value = String.valueOf(entry.getValue());
				// This is a substring test, so any key containing the number matches. Keys
				// containing autoLogin or ssoMode become booleans, where only the text "true" in
				// any case gives true. Other values become strings through String.valueOf, so 5
				// becomes "5" and null becomes "null". Example: with "123", "123_autoLogin"=true
				// is stored as boolean true.
				if (key.contains(cust3gNo)) {
					if(key.contains("autoLogin") || key.contains("ssoMode")){
						spConfigModule.putBoolean("", key, Boolean.parseBoolean(value));
					}else{
						spConfigModule.putString("", key, value);
					}
					editor.remove(key);
				}
			}
			editor.commit();
		}
	}

	public static void clearCookies(Context context) {
		// createInstance is called before CookieManager is used, as older Android versions
		// require. removeAllCookie then clears the app's WebView cookies.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	public static void sendSMS(Activity ctx, String mobile_number, String content) {
		// An sms: URI with the number opens a messaging app addressed to that recipient, with the
		// text prefilled through the sms_body extra. Request code 1 identifies the result in the
		// calling activity.
		Uri uri = Uri.fromParts("sms", mobile_number, null);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ctx.startActivityForResult(intent, 1);
	}

	public static String getPhoneNumber(Activity ctx) {

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null, and null is turned into "" so callers always get a
		// string.
		String mMobilePhoneNum = tm.getLine1Number();
		if (mMobilePhoneNum == null) {
			mMobilePhoneNum = "";
		}
		return mMobilePhoneNum;
	}

	/**
	 * 清除人员索引缓存
	 */
	public static void clearPersonIndex() {
		Cache.saveCacheT9DataVersion(0);
		Cache.cacheLastUpdatePersonInfoTime(0L);
		Cache.cacheLastUpdatePersonInfoUpdateTime("");
	}
	
	public static void initXTServiceURL(){
		 // Registers the stored openToken with HttpRemoter only when it is non-blank. After
		 // clreanEnterprise the token is empty, so nothing is registered.
		 String openToken = AppSPConfigModule.getInstance().fetchString("openToken");
		 if(!StringUtils.isBlank(openToken)){
			 HttpRemoter.regOpenToken(openToken);
		 }
	}
	
}
