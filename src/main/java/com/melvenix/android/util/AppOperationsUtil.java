/*
 * Loads a public account by id from the server and falls back to the local cache. It then acts by
 * type: notify only, open the chat, subscribe first if needed, or open the info page. Each
 * successful path calls the optional callback before navigating; a blank id or a failed load ends
 * without calling it. Product config reads and the prompt for opening or installing an app are
 * also handled here.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.message.PersonIsManagerDetailResponse;
import com.dornemex.eas.eclite.message.PublicAccountRequest;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountRequest;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.portal.CloudAppFragment;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;
import com.melvenix.client.R;

/**
 * 公共号与应用的常用操作：加载/关注公共号并进入会话、应用安装提示、产品配置读取
 */
public class AppOperationsUtil {

	/** 只加载公共号详情 */
	private static final int TYPE_LOAD = 0;
	/** 加载后进入公共号会话 */
	private static final int TYPE_CHAT = 1;
	/** 未关注的先关注，再进入公共号会话 */
	private static final int TYPE_SUBSCRIBE_CHAT = 2;
	/** 加载后打开公共号资料页（如扫码） */
	private static final int TYPE_INFO = 3;

	/** 公共号 subscribe 字段：0 已关注，1 未关注 */
	private static final int SUBSCRIBED = 0;

	public interface Callback {
		void onSuccess(PersonDetail item);
	}

	/** 产品配置项（DfineAction.APP_CONFIG_*） */
	public static String getAppConfig(String key) {
		return AppSPConfigModule.getInstance().fetchString(key);
	}

	/** 标记产品配置需要重新获取 */
	public static void setAppConfigIsUpdate(boolean isUpdate) {
		AppSPConfigModule.getInstance().putBoolean(DfineAction.APP_CONFIG_IS_UPDATE_VALUE, isUpdate);
	}

	public static void gotoPublicInfoActivity(Activity activity, String publicId) {
		ActivityIntentTools.gotoPublicInfoActivity(activity, publicId, null);
	}

	public static void gotoPublicChatActivity(Activity activity, String publicId, int type) {
		gotoPublicChatActivity(activity, publicId, type, null);
	}

	/**
	 * 进入公共号会话
	 * @param type TYPE_CHAT 直接进入；TYPE_SUBSCRIBE_CHAT 未关注的先关注
	 */
	public static void gotoPublicChatActivity(Activity activity, String publicId, int type, Callback callback) {
		getPublicById(activity, publicId, type, callback);
	}

	/**
	 * 从服务端加载公共号详情（失败时用本地缓存），再按 type 处理，最后回调 callback
	 */
	public static void getPublicById(final Activity activity, final String publicId, final int type,
			final Callback callback) {
		// Blank ids return silently, with no toast and no callback.
		if (StringUtils.isStickBlank(publicId)) {
			return;
		}
		// The reply is parsed as PersonIsManagerDetailResponse, and the callback casts to it only
		// when isOk.
		NetInterface.doHttpRemote(activity, new PublicAccountRequest(publicId), new PersonIsManagerDetailResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						PersonDetail account = null;
						if (r.isOk()) {
							account = ((PersonIsManagerDetailResponse) r).getPersonDetail();
							if (account != null) {
								// A fresh server copy refreshes the cache so later lookups without
								// network see it.
								PersonCacheItem.insertOrUpdate(account);
							}
						}
						// Reached both when the request failed and when it succeeded without a
						// detail, so cached data covers network errors.
						if (account == null) {
							account = PersonCacheItem.getPersonDetail(publicId);
						}
						if (account == null) {
							// With a successful response but no data anywhere, a generic retry
							// message stands in for the server error; otherwise the server's error
							// is shown.
							ToastUtils.showMessage(activity, r.isOk() ? activity.getString(R.string.operate_faild_try_again)
									: r.getError());
							return;
						}
						onPublicLoaded(activity, account, type, callback);
					}
				});
	}

	/** 轻应用（appType 2、4，云应用）按应用编号打开；原生应用未安装：提示并到下载地址（没有下载地址时到应用市场）安装 */
	public static void showAlter(Activity activity, PortalModel app) {
		// A null app maps to type 0 and goes to showInstallDialog, which returns on null.
		int type = app == null ? 0 : app.getAppType();
		if (type == 2 || type == 4 || type == CloudAppFragment.APP_TYPE_CLOUD) {
			LightAppJump.gotoLightApp(activity, app.getAppId(), app.getAppName(), null);
		} else {
			showInstallDialog(activity, app);
		}
	}

	public static void showInstallDialog(final Activity activity, final PortalModel app) {
		// Skips the dialog for a finishing activity, whose window can no longer host it.
		if (app == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.install_app_tip, app.getAppName()))
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The download URL wins; only when it has no text is the market opened by
						// package name.
						if (StringUtils.hasText(app.getAppDldURL())) {
							com.dornemex.eas.eclite.ui.utils.AndroidUtils.startBrowser(activity, app.getAppDldURL());
						} else {
							ActivityIntentTools.gotoAppMarketWithPkgName(activity, app.getPackageName());
						}
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	private static void onPublicLoaded(final Activity activity, final PersonDetail account, int type,
			final Callback callback) {
		switch (type) {
		case TYPE_CHAT:
			notify(callback, account);
			ActivityIntentTools.gotoChatActivity(activity, account);
			break;
		case TYPE_SUBSCRIBE_CHAT:
			// Subscribed accounts go straight to chat; any other value sends the subscribe request
			// first.
			if (account.subscribe == SUBSCRIBED) {
				notify(callback, account);
				ActivityIntentTools.gotoChatActivity(activity, account);
			} else {
				subscribeAndChat(activity, account, callback);
			}
			break;
		case TYPE_INFO:
			notify(callback, account);
			ActivityIntentTools.gotoPublicInfoActivity(activity, account.id, account);
			break;
		// TYPE_LOAD and any unknown type only notify.
		default:
			notify(callback, account);
			break;
		}
	}

	private static void subscribeAndChat(final Activity activity, final PersonDetail account, final Callback callback) {
		SubscribePublicAccountRequest req = new SubscribePublicAccountRequest();
		req.setId(account.id);
		req.setData(1);
		NetInterface.doHttpRemote(activity, req, new SubscribePublicAccountResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				// On failure the error is shown, and neither the callback nor the chat runs.
				if (!r.isOk()) {
					ToastUtils.showMessage(activity, r.getError());
					return;
				}
				// Updates the object in memory and both caches, so the next load treats the
				// account as subscribed.
				account.subscribe = SUBSCRIBED;
				PublicAccountCacheItem.changeSubscribe(account);
				PersonCacheItem.changeSubscribe(account);
				AppOperationsUtil.notify(callback, account);
				ActivityIntentTools.gotoChatActivity(activity, account);
			}
		});
	}

	/**
	 * Central null check, so callers may pass no callback.
	 */
	private static void notify(Callback callback, PersonDetail account) {
		if (callback != null) {
			callback.onSuccess(account);
		}
	}
}
