/*
 * Static helpers for push delivery. They keep the chosen push channel, the device token and team
 * push messages in AppSPConfigModule, and they switch between Baidu push and the Xiaomi
 * MiPushClient based on the stored type; most of them treat a missing type as Baidu.
 * remotePushType fetches the type from the server, stores it and then calls registerPush.
 * isRegOrRemoveDeviceToken registers a device token with the server, first removing any stored
 * one. saveTeamPushInfo appends incoming messages to a capped set that FindBugsActivity displays,
 * and clreanNotification cancels the single notification that NotificationManagerUtil posts.
 */
package com.melvenix.android.ui.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.domain.DeviceToken;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.Utils;
import com.dornemex.eas.eclite.message.PushTypeRequest;
import com.dornemex.eas.eclite.message.PushTypeResponse;
import com.dornemex.eas.eclite.message.RegisterDeviceRequest;
import com.dornemex.eas.eclite.message.RegisterDeviceResponse;
import com.dornemex.eas.eclite.message.RemoveDeviceRequest;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.push.service.XMPushService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MelvenixPushManager {
	public static final String TAG = MelvenixPushManager.class.getSimpleName();
	// Notification 通知栏ID
	public static final int MSG_NOTIFICATION_ID = Integer.MAX_VALUE;
	// KiTalk推送方式的类型记录存储
	public static final String PUSH_TYPE_BAIDU = "baidu";
	public static final String PUSH_TYPE_XIAOMI = "xiaomi";
	/**
	 * xiaomi
	 */
	public static final int XIAOMI_PUSH_PORT = 5222;
	/**
	 * baidu
	 */
	public static final int BAIDU_PUSH_PORT = 5287;
	public static final String MI_APP_ID = "YOUR_MI_APP_ID";
	public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
	// 切换推送类型的广播Action
	public static final String SWITCH_PUSHTYPE_BRODCAST = "com.melvenix.android.ui.push.action";
	// 云之家团队推送消息最多保留条数
	public static final int TEAM_PUSH_MAX_COUNT = 10;

	// 存储当前推送方式类型
	public static void setPushType(String push_type) {
		AppSPConfigModule.getInstance().putString("melvenix_push_type", push_type);
	}

	// 获取当前推送方式类型
	public static String getPushType() {
		String push_type = AppSPConfigModule.getInstance().fetchString("melvenix_push_type");
		return push_type;
	}

	// 存储前deviceToken
	public static void setDeviceToken(String deviceToken) {
		AppSPConfigModule.getInstance().putString("deviceToken", deviceToken);
	}

	// 获取deviceToken
	public static String getDeviceToken() {
		String deviceToken = AppSPConfigModule.getInstance().fetchString("deviceToken");
		return deviceToken;
	}

	// 存储/获取团队Push的信息
	public static void setTeamPushInfo(String team_push_info) {
		AppSPConfigModule.getInstance().putString("team_push_info", team_push_info);
	}

	public static String getTeamPushInfo() {
		String team_push_info = AppSPConfigModule.getInstance().fetchString("team_push_info");
		return team_push_info;
	}

	public static void exitPush() {
		// This stores Baidu rather than clearing the type, so isNullPushType returns false
		// afterwards.
		AppSPConfigModule.getInstance().putString("melvenix_push_type", PUSH_TYPE_BAIDU);
	}

	public static void registerPush(Context ctx) {
		// A blank type or Baidu unregisters Xiaomi and starts Baidu, while Xiaomi does the
		// reverse. Any other stored string matches neither branch.
		if (isNullPushType() || PUSH_TYPE_BAIDU.equals(getPushType())) {
			// 注册baiDuPush
			miUnRegisterPush(ctx);
			baiduStartWork(ctx);
		} else if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
			miRegisterPush(ctx);
			baiduStopWork(ctx);
		}
		// This runs after either branch to stop the channel that is not in use. For Baidu or a
		// blank type, it stops XMPushService.
		unRegisterPushs(ctx);
	}

	// 重新注册小米推送
	public static void SwitchXiaoMiRegisterPush(Context ctx) {
		// 注册小米
		miRegisterPush(ctx);
		//停止百度推送
		baiduStopWork(ctx);
	}

	/**
	 * Besides unregistering Xiaomi, this explicitly stops XMPushService so that its service does
	 * not keep running alongside Baidu.
	 */
	public static void SwitchBaiduRegisterPush(Context ctx) {
		// 反注册小米推送并取消百度托管服务
		miUnRegisterPush(ctx);
		//重新注册百度推送，启动服务
		baiduStartWork(ctx);
		
		//移除小米推送消息服务
		Intent intent = new Intent(ctx, XMPushService.class);
		ctx.stopService(intent);
	}

	public static void unRegisterPush(Context ctx) {
		// 取消白度推送
		if (isNullPushType() || PUSH_TYPE_BAIDU.equals(getPushType())) {
			baiduStopWork(ctx);
		} else if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
			miUnRegisterPush(ctx);
		}
	}

	public static void pushStart(Context ctx) {
		// Unlike the other switches, a missing type starts nothing here.
		if (PUSH_TYPE_BAIDU.equals(getPushType())) {
			startBaiduService(ctx);
		} else if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
			miResumePush(ctx);
		}
	}

	public static void pushStop(Context ctx) {
		// 退出登录或解绑停用推送服务
		if (isNullPushType() || PUSH_TYPE_BAIDU.equals(getPushType())) {
			baiduStopWork(ctx);
		} else if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
			miPausePush(ctx);
		}
	}

	public static void unRegisterPushs(Context ctx) {
		// It mirrors registerPush: it tears down whichever channel the stored type does not
		// select, and it does nothing for an unrecognised type.
		if (isNullPushType() || PUSH_TYPE_BAIDU.equals(getPushType())) {
			//移除小米推送消息服务
			Intent intent = new Intent(ctx, XMPushService.class);
			ctx.stopService(intent);
		} else if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
			baiduStopWork(ctx);
		}
	}

	/**
	 * 判断当前是否还没确定推送方式
	 * 
	 * @return
	 */
	public static boolean isNullPushType() {
		// Both a never-set type and a stored blank string count as "not chosen".
		return StringUtils.isStickBlank(getPushType());
	}

	/**
	 * 判断当前是否注册过DeviceToken
	 * 
	 * @return
	 */
	public static boolean isNullDeviceToken() {
		return StringUtils.isStickBlank(getDeviceToken());
	}

	/**
	 * 手动开启百电推送服务
	 * 
	 * @param context
	 */
	public static void startBaiduService(Context context) {
		try {
			if (null != context) {
				// This is an implicit service intent addressed only by its action. Any exception
				// from startService is only logged.
				Intent intent = new Intent("com.baidu.android.pushservice.action.PUSH_SERVICE");
				context.startService(intent);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "baidu push service start error");
		}
	}

	// ********************************************
	// 百度推送操作
	// ********************************************

	/**
	 * 百度调起推送（空实现）
	 * 
	 * @param ctx
	 */
	public static void baiduStartWork(Context ctx) {
	}

	/**
	 * 百度停止推送（空实现）
	 * 
	 * @param ctx
	 */
	public static void baiduStopWork(Context ctx) {
	}

	/**
	 * 百度增加唯一推送Tag（空实现）
	 * 
	 * @param ctx
	 */
	public static void baiduPushSetTag(Context ctx, List<String> tags) {
	}

	// ********************************************
	// 小米推送操作
	// ********************************************
	public static String brandModel() {
		// Spaces are stripped from both parts. For example, BRAND "ab c" and MODEL "d e" give
		// "abc:de".
		String modelString = Build.BRAND.replaceAll(" ", "") + ":" + Build.MODEL.replaceAll(" ", "");
		return modelString;
	}

	/**
	 * 小米调起推送
	 * 
	 * @param ctx
	 */
	public static void miRegisterPush(Context ctx) {
		// Registers with the fixed app id and key constants defined above.
		MiPushClient.registerPush(ctx, MI_APP_ID, MI_APP_KEY);
	}

	public static void miUnRegisterPush(Context ctx) {
		MiPushClient.unregisterPush(ctx);
	}

	public static void miPausePush(Context ctx) {
		MiPushClient.pausePush(ctx, null);
	}

	public static void miResumePush(Context ctx) {
		// This resumes through the application context rather than the ctx passed in.
		MiPushClient.resumePush(MelvenixApplication.getContext(), null);
	}

	public static boolean shouldInit(Context ctx) {
		// Returns true only when a running process has this process's pid and a name equal to the
		// package name, i.e. the code is running in the main process. Secondary processes, whose
		// names differ, get false.
		ActivityManager am = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = ctx.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	// ********************************************
	// 云之家平台相关接口
	// ********************************************
	/**
	 * 注册deeviceId请求结果回调
	 */
	public interface Callback {
		/**
		 * Only onSuccess is called by the methods below; it receives a Boolean carrying the
		 * request's success flag.
		 */
		public void onSuccess(Object response);

		public void onFail(int status, String message);
	}

	/**
	 * 客户端-->服务器注册deviceId
	 * 
	 * @param mContext
	 * @param deviceToken
	 * @param callback
	 */
	public static void isRegOrRemoveDeviceToken(final Context mContext, final String deviceToken, final Callback callback) {
		// With no stored token, the new one is registered directly. Otherwise the stored token is
		// removed on the server first, and removeDeviceToken then registers the new one.
		if (isNullDeviceToken()) {// 注册
			regDeviceToken(mContext, deviceToken, callback);
		} else {// 先解绑再注册
			removeDeviceToken(mContext, deviceToken, callback);
		}
	}

	// 注册
	public static void regDeviceToken(final Context mContext, final String deviceToken, final Callback callback) {
		RegisterDeviceRequest req = new RegisterDeviceRequest();
		// The request carries the session open token, the device and client ids from
		// ShellContextParamsModule, and the new token.
		req.setOpenToken(HttpRemoter.openToken);
		req.setDeviceId(ShellContextParamsModule.getInstance().getDeviceID());
		req.setAppClientId(ShellContextParamsModule.getInstance().getAppClientID());
		req.setDeviceToken(deviceToken);
		NetInterface.doSimpleHttpRemoter(req, new RegisterDeviceResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(final Response r) {
				String suc = "";
				// The token is stored locally only after the server accepts it, so a failed
				// registration leaves isNullDeviceToken unchanged.
				if (r.isSuccess()) {
					setDeviceToken(deviceToken);
					suc = "RegDeviceToken Successed";
				} else {
					suc = "RegDeviceToken Failed";
				}
				putLog(suc, r);
				callback.onSuccess(r.isSuccess());
			}
		});
	}

	// 解绑
	public static void removeDeviceToken(final Context mContext, final String deviceToken, final Callback callback) {
		RemoveDeviceRequest req = new RemoveDeviceRequest();
		// Removal uses the token already stored, not the deviceToken parameter; the parameter is
		// only passed on to the later registration.
		req.setDeviceToken(getDeviceToken());
		NetInterface.doSimpleHttpRemoter(req, new RegisterDeviceResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				String suc = "";
				if (r.isSuccess()) {
					// Clearing the stored token only on success means a failed removal keeps the
					// old token stored.
					setDeviceToken("");// 置为空值
					suc = "removeDeviceToken Successed";
				} else {
					suc = "removeDeviceToken Failed";
				}
				// Registration follows whether or not the removal succeeded.
				putLog(suc, r);
				// 注册
				regDeviceToken(mContext, deviceToken, callback);
			}
		});
	}

	/**
	 * remote push type from box
	 */
	public static void remotePushType(final Context mContext) {
		PushTypeRequest req = new PushTypeRequest();
		NetInterface.doSimpleHttpRemoter(req, new PushTypeResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(final Response r) {
				String suc = "";
				// On failure the stored type is left unchanged, and registerPush still runs. A
				// failed fetch therefore registers with the previous type, or with Baidu when none
				// is stored.
				final PushTypeResponse response = (PushTypeResponse) r;
				if (r.isSuccess()) {
					setPushType(response.getPush_type());
					suc = "remotePushType Successed";
				} else {
					suc = "remotePushType Failed";
				}
				putLog(suc, r);
				registerPush(mContext);
			}
		});
	}

	/**
	 * 存储预先分配的DeviceToken
	 * 
	 * @param mContext
	 * @param deviceToken
	 */
	public static void storeYunzhijiaDeviceToken(final Context mContext,
			final String deviceToken) {
		try {
			DeviceToken dt = new DeviceToken();
			// The packet sends the app's version name and version code together with the token.
			// The callbacks only log the outcome.
			dt.setAppVersion(AndroidUtils.getVersionName());
			dt.setAppBuildno(String.valueOf(AndroidUtils.getVersionCode()));
			dt.setDeviceToken(deviceToken);
			HttpManager
					.getInstance()
					.getConcurrentEngineManager()
					.putHttpEngine(
							CommonBusinessPacket.storeDeviceToken(dt),
							mContext, new GJHttpCallBack<GJHttpBasePacket>() {

								@Override
								public void onSuccess(int Id,
										GJHttpBasePacket packet) {
									LogUtil.i(TAG, "store deviceToke success.");
								}

								@Override
								public void onFail(int Id,
										GJHttpBasePacket packet,
										AbsException exception) {
									LogUtil.i(TAG, "store deviceToke fail." + exception.msg);
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消除消息通知
	 */
	public static void clreanNotification() {
		// This uses the same fixed id that NotificationManagerUtil.showPushNotification posts
		// under, so it removes the one push notification shown.
		NotificationManagerUtil.getNotificationManager().cancel(MSG_NOTIFICATION_ID);
	}

	private static void putLog(String method, Response r) {
		// Logs the given label followed by the response JSON, or an empty string when there is no
		// JSON.
		LogUtil.i(TAG, method + "===" + (r.getJson() != null ? r.getJson().toString() : ""));
	}

	// *******************************************
	// 云之家团队推送消息展示相关方法
	// *******************************************
	public static void saveTeamPushInfo(BaiduPushMessage bpm, String from) {
		if (bpm != null) {
			// Each entry starts with the current date string, then two spaces, the sender and a
			// colon. The message fields follow on separate lines, and each field is prefixed with
			// "bpm.content:", "bpm.groupId:" or "bpm.msgId:".
			String setting_info = Utils.getAbsouluteDateByFormat(new Date()) + "  " + from + ":";
			Set<String> set = AppSPConfigModule.getInstance().fetchSet("team_push_info");
			Set<String> newset = new LinkedHashSet<String>();
			List<String> list = new ArrayList<String>();
			// When fetchSet returns null, nothing is stored, so this method only ever adds to an
			// existing set.
			if(set != null){
				list.addAll(set);
				list.add(setting_info + 
						"\nbpm.content:" + bpm.content + 
						"\nbpm.groupId:" + bpm.groupId + 
						"\nbpm.msgId:" + bpm.bizId + "\n");
				//如果消息列表大于10，就把第一条消息删除
				if(list.size()>TEAM_PUSH_MAX_COUNT){
					list.remove(0);
				}
				// The LinkedHashSet keeps the list's order and merges entries that are exactly
				// identical.
				newset.addAll(list);
				//将接收到的消息存入数据库
				AppSPConfigModule.getInstance().putSet("team_push_info", newset);
			}
		}
    }
	
	//存储推送消息用户重新获取推送信息
	public static void savePushMsgInfo(BaiduPushMessage bpm) {
		if (bpm != null) {
			// Stores the message fields under fixed keys through putPushMsg so the message can be
			// read back later.
			HashMap<String,String> map = new HashMap<String,String>();
				map.put("push_content", bpm.content);
				map.put("push_bizId", bpm.bizId);
				map.put("push_groupId", bpm.groupId);
				map.put("push_type", bpm.type);
				map.put("push_networkId", bpm.networkId);
			    if(map != null){
					AppSPConfigModule.getInstance().putPushMsg(map);
			    }
		}
    }
}
