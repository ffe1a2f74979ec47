/*
 * Groups account helpers around tokens kept in UserPrefs and AppPrefs. getMelvenixTokenAndJump
 * returns the stored token and secret when both exist, and otherwise requests them from the server
 * in a background task. loginByToken delegates authentication to MCloudBusiness.remoteAuth.
 * getInviteModel posts an invite-link request and turns the JSON reply into a single listener
 * call. hasLoginedAccount and isSameLocalToken compare the stored token and network id with the
 * login flag or with given values. Every listener call checks the listener for null first.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.InviteInfo;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Chain;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.net.message.mcloud.GetTokenByAppkeyRequest;
import com.dornemex.emp.net.message.mcloud.GetTokenByAppkeyResponse;
import com.dornemex.emp.net.message.mcloud.LoginResponse;

import org.json.JSONObject;

public class AccountUtil {

	public static final String INVITE_SOURCE_TYPE_CONTACT = "2";
	/**
	 * getInstance creates it lazily on the first call. It holds no instance fields, so all account
	 * state lives in the prefs classes.
	 */
	private static AccountUtil instance = null;

	private AccountUtil() {
	}

	public static AccountUtil getInstance() {
		if (instance == null) {
			instance = new AccountUtil();
		}
		return instance;
	}

	/**
	 * 通过普通方式登录
	 * @param ifPwdEncrypted 密码是否加密
	 */
	public void loginByAccountAndPwd(final String account, final String pwd,
			final boolean ifPwdEncrypted, final LoginListener listener) {
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<String>() {

					@Override
					public void success(String data) {
					}

					@Override
					public void run(String data) throws AbsException {
						SystemClock.sleep(2000);
					}

					@Override
					public void fail(String data, AbsException e) {
					}
				});
	}
	

	
	/**
	 * 获取对外后台token，本地没有时从服务器获取
	 * @param listener
	 */
	public void getMelvenixTokenAndJump(MelvenixTokenListener listener){
		// Both the token and the secret must be non-empty. Having one without the other falls
		// through to the server request.
		final String localMelvenixToken = UserPrefs.getToken();
		final String localTokenSecret = UserPrefs.getTokenSecret();
		if (!TextUtils.isEmpty(localMelvenixToken)
				&& !TextUtils.isEmpty(localTokenSecret)) {
			if (listener != null) {
				listener.onMelvenixTokenOK(
						localMelvenixToken, localTokenSecret);
			}
		} else {
			// The server request sends these same stored values as its token and secret, alongside
			// the app key.
			getMelvenixTokenFromServer(listener);
		}
	}

	/**
	 * 通过临时存储的token登录
	 * @param activity
	 * @param token
	 * @param tokenSecret
	 * @param networkId
	 * @param listener
	 */
	public void loginByToken(final Activity activity, final String token,
			final String tokenSecret, String networkId, final LoginListener listener) {
		// Failure is reported from onFinish only when the response is not ok. Success is reported
		// only from afterLoginToEmpServer, so the listener hears of success only after that step.
		MCloudBusiness.remoteAuth(activity, new MCloudBusiness.AuthDelegate() {
			
			@Override
			public boolean isLoading(){
				return super.isLoading();
			}
			
			@Override
			public boolean onFinish(Response resp){
				if (!resp.isOk() && listener != null) {
					listener.onLoginFailed(resp.getError());
				}
				return true;
			}
			
			@Override
			public boolean afterLoginToEmpServer(LoginResponse resp) {
				if (listener != null) {
					listener.onLoginSuccess();
				}
				return true;
			}
		}, token, tokenSecret, networkId);
	}
	

	
	/**
	 * 从服务器获取对外套件token
	 */
	public void getMelvenixTokenFromServer(final MelvenixTokenListener listener) {
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<String>() {
					// run fills in this response on the task, and success reads it. If doRemote
					// throws, fail receives the exception message instead.
					GetTokenByAppkeyResponse resp;

					@Override
					public void success(String str) {
						if (resp.success) {
							if (listener != null) {
								listener.onMelvenixTokenOK(
										resp.token, resp.secret);
							}
						} else {
							if (listener != null) {
								listener.onMelvenixTokenFailed(resp
										.getError());
							}
						}

					}

					@Override
					public void run(String data) throws AbsException {
						GetTokenByAppkeyRequest req = new GetTokenByAppkeyRequest();
						// The request combines the shared app key, the stored token and secret,
						// the current network id and a fixed client id.
						req.appkey = MelvenixConfiguration.SHARE_KEY;
						req.token = UserPrefs.getToken();
						req.secret = UserPrefs.getTokenSecret();
						req.networkid = RuntimeConfig.getNetwork();
						req.appclientid = "10201";
						resp = new GetTokenByAppkeyResponse();
						HttpRemoter.doRemote(req, resp);
					}

					@Override
					public void fail(String data, AbsException e) {
						if (listener != null) {
							listener.onMelvenixTokenFailed(e.msg);
						}
					}
				});
	}

	public boolean isUserLogined() {
        return false;
	}

	/**
	 * Returns true when either argument is empty, and false when the stored token or network id is
	 * missing. Otherwise it returns true only if both match. Example: token "a" with network "n1",
	 * against stored "a" and "n2", gives false.
	 */
	public boolean isSameLocalToken(final String token,
			final String networkId) {
		// Without both arguments there is nothing to compare
		if (TextUtils.isEmpty(token) || StringUtils.isStickBlank(networkId)) {
			return true;
		}
		String localToken = UserPrefs.getToken();
		String localNetworkId = RuntimeConfig.getNetwork();

		if (TextUtils.isEmpty(localToken)
				|| TextUtils.isEmpty(localNetworkId)) {
			return false;// 原始数据没有，认为不同的网络
		}

		return localToken.equals(token) && localNetworkId.equals(networkId);

	}

	public Chain getRemoteAuthBytoken(Activity activity,
			MCloudBusiness.AuthDelegate callback) {
		return null;
	}

	/**
	 * 获取邀请链接
	 * @param listener
	 */
	public void getInviteModel(Activity activity, final String isInvitationApprove,
							   final String source_type, final OnGetInviteModelListener listener) {
		// Passes null phone and name, so a successful reply must carry a data object with a URL.
		getInviteModel(activity, isInvitationApprove, source_type, null, null, listener);
	}

	/**
	 * 获取邀请链接，可传递手机号码与姓名
	 * @param source_type
	 * @param invite_phone
	 * @param invite_name
	 * @param listener
	 */
	public void getInviteModel(Activity activity, final String isInvitationApprove,
							   final String source_type, final String invite_phone,
							   final String invite_name, final OnGetInviteModelListener listener) {
		// The current user's open_eid and openId from Me go into the invite request.
		String eid = Me.get().open_eid;
		String openId = Me.get().openId;
		HttpClientKDCommonGetPacket p = CommonBusinessPacket
				.getInviteUrl(openId, eid, isInvitationApprove,
						source_type, invite_phone, invite_name);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						p,
						activity,
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								// A null body, or one whose success field is false or absent,
								// produces the generic invite-failed message.
								if (packet.mJsonObject == null) {
									if (listener != null) {
										listener.onFailed(activity.getResources()
												.getText(R.string.toast_invited_failed)
												.toString());
									}
								} else {
									boolean success = packet.mJsonObject.optBoolean("success");
									if(!success) {
										if (listener != null) {
											listener.onFailed(activity.getResources()
													.getText(R.string.toast_invited_failed)
													.toString());
										}
									} else {
										// When a phone number was supplied, the reply's data is
										// not read, and success is reported with a null
										// InviteInfo.
										if (!TextUtils.isEmpty(invite_phone)) {
											if (listener != null) {
												listener.onSuccess(null);
											}
										} else {
											JSONObject data = packet.mJsonObject.optJSONObject("data");
											if(data == null) {
												if (listener != null) {
													listener.onFailed(activity.getResources()
															.getText(R.string.faild_get_link_invitation)
															.toString());
												}
											} else {
												InviteInfo info = new InviteInfo(data);
												// A missing data object, or one without a URL, fails
												// with the link-specific message rather than the
												// generic one.
												if(TextUtils.isEmpty(info.url)) {
													if (listener != null) {
														listener.onFailed(activity.getResources()
																.getText(R.string.faild_get_link_invitation)
																.toString());
													}
												} else {
													if (listener != null) {
														listener.onSuccess(info);
													}
												}
											}
										}
									}
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException e) {
								if (listener != null) {
									// A transport failure gives the same generic invite-failed
									// text as a null or unsuccessful reply.
									listener.onFailed(activity.getResources()
											.getText(R.string.toast_invited_failed)
											.toString());
								}
							}
						});

	}

	public static boolean hasLoginedAccount() {
		// Requires the login flag plus a non-empty token and secret. A flag left true after the
		// token is cleared still yields false.
		if (AppPrefs.isIs_login()) {
            String token = UserPrefs.getToken();
            String secret = UserPrefs.getTokenSecret();
            return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret);
		}
		return false;
	}

	public void logout(final LogoutListener listener) {
	}

	public interface LoginListener {
		public void onLoginSuccess();
		public void onLoginFailed(String message);
		public void onLoginCancel();
	}
	public interface LogoutListener {
		public void onLogoutSuccess();
		public void onLogoutFailed();
	}

	public interface OnGetInviteModelListener {
		public void onSuccess(InviteInfo model);
		public void onFailed(String message);
	}



	public interface MelvenixTokenListener {
		public void onMelvenixTokenOK(final String token,
				final String secret);
		public void onMelvenixTokenFailed(final String message);
	}

	public void saveSuccessInfos(String token) {
		// Acts only when the login-success flag is set. It copies the current user's id and openId
		// into DfineAction's static fields, then initializes the application database.
		if (UserPrefs.isLoginMelveNixSuccess()) {
			DfineAction.currentPersonId = Me.get().id;
			DfineAction.currentOpenId = Me.get().openId;
			EContactApplication.getInstance().initDB();
		}
	}
}
