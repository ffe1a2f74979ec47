/*
 * Runs the account flow around a lazily created singleton: a password login exchanges credentials
 * for an OAuth token pair, stores it, and chains into token verification. Verification signs a
 * request with the OAuth consumer held by HttpManager, then parses the returned user on a queued
 * task, persists it, and routes to the home or invite web screen. Other flows fetch invited and
 * applying team lists, check or set a password before logout, and log out while removing the
 * device token in parallel. The static loginAccount field is written by the password-login entry
 * points and consumed once by parseUser. The consumer must be installed on HttpManager before
 * verifyCredentialsPacket runs, because the packet is built from it.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.config.UserManager;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.dao.NetworkDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.domain.GroupInfo;
import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.domain.RegisterFlow;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.ExceptionUtil;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientOauthPacket;
import com.melvenix.android.packet.HttpClientVerifyCredentialsPacket;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.AddIconBadge;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.PersonIsManagerDetailResponse;
import com.dornemex.eas.eclite.message.PublicAccountRequest;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.login.XTLoginActivity;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONObject;

public class RegisterFlowUtil {
	/**
	 * Set by startVerifyUser and reloadUserTokenByUser, then read by parseUser's doTask to replace
	 * the parsed user's email. doTask resets it to null, so only the first verification after a
	 * password login sees it; a token-only login keeps the email the server returned.
	 */
	public static String loginAccount = null;
	/**
	 * Holds the password passed to the last password login, written alongside loginAccount.
	 */
	public static String loginPwd = null;

	private static final String tag = "RegisterFlowUtil";
	/**
	 * Replaced with a new helper on each saveLoginUser call whose name is not blank.
	 */
	private LoginUserDaoHelper mLoginUserDaoHelper;
	private NetworkDaoHelper mNetworkDaoHelper;

	/**
	 * Receives the raw exception; verifyCredentialsPacket sends a failure here in preference to a
	 * VerifyUserListener when both are given.
	 */
	public interface RegisterFlowListener {
		void onSuccess(User user);

		void onFailed(AbsException exception);
	}

	/**
	 * Reads the flag kept in UserPrefs; it is written by the setter below and by the
	 * success-or-failed handlers.
	 */
	public boolean isLoginMelveNixSuccess() {
		return UserPrefs.isLoginMelveNixSuccess();
	}

	public void setIsLoginMelveNixSuccess(boolean isSuccess) {
		UserPrefs.setLoginMelveNixSuccess(isSuccess);
	}

	/**
	 * Returns the stored flag; when it is false and isShowToast is set, it also shows an alert,
	 * not a toast. The message is built from two string resources around the current customer
	 * name. The context is cast to Activity only on that path, and the button listener is empty,
	 * so the dialog just closes.
	 */
	public boolean checkIfMelveNixConnected(Context context, boolean isShowToast) {
		boolean isSuccess = false;
		if (isLoginMelveNixSuccess())
			isSuccess = true;
		else if (isShowToast) {
			String msg = com.dornemex.eas.eclite.ui.utils.AndroidUtils.s(R.string.you_have_not_visite) + ShellContextParamsModule.getInstance().getCurCustName() + com.dornemex.eas.eclite.ui.utils.AndroidUtils.s(R.string.weibo_permission);
			DialogFactory.showAlert((Activity) context, msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}, null);
		}
		return isSuccess;
	}

	private static RegisterFlowUtil instance = null;

	private RegisterFlowUtil() {
	}

	/**
	 * Lazy, unsynchronized creation; the verify and parse paths reach their helpers through this
	 * accessor, so they share one instance.
	 */
	public static RegisterFlowUtil getInstance() {
		if (null == instance)
			instance = new RegisterFlowUtil();
		return instance;
	}

	/**
	 * 验证用户
	 */
	public void startLoginMelveNixByToken(final Context context, final VerifyUserListener listener, boolean isInService) {
		// The token pair comes from RuntimeConfig, so a pair must already be stored there, for
		// example by startVerifyUser's success callback. verifyToken is told not to save it again.
		String token = RuntimeConfig.getToken();
		String tokenSecret = RuntimeConfig.getTokenSecret();
		verifyToken(context, token, tokenSecret, false, listener, isInService);
	}

	/**
	 * The push message and switch flag pass through verifyToken and verifyCredentialsPacket into
	 * parseUser, which adds them as extras on the home screen intent.
	 */
	public void startLoginMelveNixByToken(final Context context, final VerifyUserListener listener, boolean isInService, BaiduPushMessage message, boolean isSwitch) {
		String token = RuntimeConfig.getToken();
		String tokenSecret = RuntimeConfig.getTokenSecret();
		verifyToken(context, token, tokenSecret, false, listener, isInService, message, isSwitch);
	}

	/**
	 * isInService defaults to false, so a successful parse goes on to navigate away from the
	 * calling Activity.
	 */
	public void startLoginMelveNixByToken(final Context context, final VerifyUserListener listener) {
		startLoginMelveNixByToken(context, listener, false);
	}

	public void startLoginMelveNixByToken(final Context context, final VerifyUserListener listener, BaiduPushMessage message, boolean isSwitch) {
		startLoginMelveNixByToken(context, listener, false, message, isSwitch);
	}

	public void startVerifyUser(final Context context, final String userName, final String pwd, final VerifyUserListener mListener) {
		startVerifyUser(context, userName, pwd, mListener, false);
	}

	/**
	 * A new consumer is built from the configured key and secret on every call, and the token is
	 * set on it before verifyCredentialsPacket runs, because that method builds its packet from
	 * getAuthConsumer(); reversing the order would sign with a consumer that has no token.
	 */
	private void verifyToken(final Context context, String token, String tokenSecret, boolean isNeedSaveToken, final VerifyUserListener listener, boolean isInService) {
		HttpManager.getInstance().setAuthConsumer(new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY, MelvenixConfiguration.CONSUMER_SECRET));
		HttpManager.getInstance().getAuthConsumer().setTokenWithSecret(token, tokenSecret);
		if (isNeedSaveToken)
			UserPrefs.setToken(token, tokenSecret);
		// Starts a separate boss-membership lookup whose result is not awaited; verification
		// proceeds whatever it returns.
		remoteGetPublicAccountIsBoss();
		// Both listeners are passed. Because the RegisterFlowListener is non-null, a verification
		// failure goes to it, and it turns the exception into a code and message for the caller.
		// On success, parseUser reports to the VerifyUserListener.
		getInstance().verifyCredentialsPacket(context, listener, new RegisterFlowListener() {
			@Override
			public void onSuccess(User user) {
				RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(context, true);
				if (null != listener)
					listener.onSuccess(user);
			}

			@Override
			public void onFailed(AbsException exception) {
				// ExceptionUtil derives an integer code and a display message from the exception,
				// the same pair every VerifyUserListener failure in this class receives.
				int code = ExceptionUtil.getWeiboExceptionCode(exception);
				String msg = ExceptionUtil.getWeiboExceptionMsg(exception);
				if (null != listener) {
					listener.onFailed(code, msg);
				}
			}
		}, false, isInService);

	}

	/**
	 * Same as the shorter verifyToken, but carries the push message and switch flag into the
	 * push-aware verifyCredentialsPacket and parseUser.
	 */
	private void verifyToken(final Context context, String token, String tokenSecret, boolean isNeedSaveToken, final VerifyUserListener listener, boolean isInService, BaiduPushMessage message, boolean isSwitch) {
		HttpManager.getInstance().setAuthConsumer(new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY, MelvenixConfiguration.CONSUMER_SECRET));
		HttpManager.getInstance().getAuthConsumer().setTokenWithSecret(token, tokenSecret);
		if (isNeedSaveToken)
			UserPrefs.setToken(token, tokenSecret);
		remoteGetPublicAccountIsBoss();
		getInstance().verifyCredentialsPacket(context, listener, new RegisterFlowListener() {
			@Override
			public void onSuccess(User user) {
				RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(context, true);
				if (null != listener)
					listener.onSuccess(user);
			}

			@Override
			public void onFailed(AbsException exception) {
				int code = ExceptionUtil.getWeiboExceptionCode(exception);
				String msg = ExceptionUtil.getWeiboExceptionMsg(exception);
				if (null != listener) {
					listener.onFailed(code, msg);
				}
			}
		}, false, isInService, message, isSwitch);
	}

	/**
	 * A null user name or password returns without any callback. Empty strings are not rejected
	 * here, unlike in reloadUserTokenByUser, which uses TextUtils.isEmpty.
	 */
	public void startVerifyUser(final Context context, final String userName, final String pwd, final VerifyUserListener mListener, final boolean isInService) {
		if (null == userName || null == pwd)
			return;
		// Saved so that parseUser can stamp this account onto the verified user as its email.
		loginAccount = userName;
		loginPwd = pwd;
		MelvenixDbBuilder.getDBHelper();
		// A consumer without a token is installed because this request obtains the token;
		// verifyToken later replaces it with one that carries the token.
		HttpManager.getInstance().setAuthConsumer(new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY, MelvenixConfiguration.CONSUMER_SECRET));
		HttpClientKDPacket packet = new HttpClientOauthPacket(userName, pwd);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, context, new GJHttpCallBack<HttpClientOauthPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientOauthPacket packet) {
				// The pair is written to UserPrefs and to RuntimeConfig. The RuntimeConfig write
				// must come before the next step, since startLoginMelveNixByToken reads the token
				// from there.
				UserPrefs.setToken(packet.mOauthToken, packet.mTokenSecret);

				RuntimeConfig.setToken(packet.mOauthToken);
				RuntimeConfig.setTokenSecret(packet.mTokenSecret);

				KLog.d("login", "token updated");

				// Chains into token verification, so the caller's listener hears once, after both
				// requests: with the parsed user, or with a failure from either step.
				startLoginMelveNixByToken(context, mListener, isInService);
			}

			@Override
			public void onFail(int Id, HttpClientOauthPacket packet, AbsException exception) {
				int code = ExceptionUtil.getWeiboExceptionCode(exception);
				String msg = ExceptionUtil.getWeiboExceptionMsg(exception);
				if (null != mListener) {
					mListener.onFailed(code, msg);
				}
			}
		});
	}

	/**
	 * Only refreshes the stored token pair; no verification or parsing follows, and success
	 * reports a null user.
	 */
	public void reloadUserTokenByUser(final Context context, String userName, String pwd, final VerifyUserListener mListener) {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd))
			return;
		loginAccount = userName;
		loginPwd = pwd;
		HttpManager.getInstance().setAuthConsumer(new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY, MelvenixConfiguration.CONSUMER_SECRET));
		HttpClientKDPacket packet = new HttpClientOauthPacket(userName, pwd);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, context, new GJHttpCallBack<HttpClientOauthPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientOauthPacket packet) {
				UserPrefs.setToken(packet.mOauthToken, packet.mTokenSecret);

				RuntimeConfig.setToken(packet.mOauthToken);
				RuntimeConfig.setTokenSecret(packet.mTokenSecret);

				KLog.d("login", "token updated");

				// onSuccess receives null here, so a VerifyUserListener used with this method must
				// accept a null user.
				if (null != mListener) {
					mListener.onSuccess(null);
				}
			}

			@Override
			public void onFail(int Id, HttpClientOauthPacket packet, AbsException exception) {
				int code = ExceptionUtil.getWeiboExceptionCode(exception);
				String msg = ExceptionUtil.getWeiboExceptionMsg(exception);
				if (null != mListener) {
					mListener.onFailed(code, msg);
				}
			}
		});
	}

	/**
	 * Listener used by the password and token entry points; failures arrive as an ExceptionUtil
	 * code and message.
	 */
	public interface VerifyUserListener {
		void onSuccess(User user);

		void onFailed(int code, String msg);
	}

	/**
	 * Stores the flag; only on failure does it navigate, to the home activity. On success,
	 * parseUser decides where to go.
	 */
	public void loginMelveNixSuccessOrFailed(Context context, boolean isSuccess) {
		DebugTool.info(tag, "loginMelveNixSuccessOrFailed == " + isSuccess);
		setIsLoginMelveNixSuccess(isSuccess);
		if (!isSuccess) {
			ActivityIntentTools.gotoActivity(context, HomeMainFragmentActivity.class);
		}
	}

	/**
	 * On failure it builds the home intent with the push message and switch flag, starts it, and
	 * finishes the context, which must therefore be an Activity.
	 */
	public void loginMelveNixSuccessOrFailed(Context context, boolean isSuccess, BaiduPushMessage message, boolean toSwitch) {
		DebugTool.info(tag, "loginMelveNixSuccessOrFailed == " + isSuccess);
		setIsLoginMelveNixSuccess(isSuccess);
		if (!isSuccess) {
			Intent intent = new Intent(context, HomeMainFragmentActivity.class);
			intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", message);
			intent.putExtra("to_switch_company", toSwitch);
			context.startActivity(intent);
			((Activity) context).finish();
		}
	}

	/**
	 * Delegates with no VerifyUserListener and isInService false.
	 */
	public int verifyCredentialsPacket(final Context ctx, final RegisterFlowListener listener, boolean isShowLoading) {
		return verifyCredentialsPacket(ctx, null, listener, isShowLoading, false);
	}

	/**
	 * Returns the engine id from putHttpEngine. The loading dialog appears only when requested,
	 * but both outcomes dismiss it: onFail here, success in parseUser's callbacks.
	 */
	public int verifyCredentialsPacket(final Context ctx, final VerifyUserListener vListener, final RegisterFlowListener listener, boolean isShowLoading, boolean isInService) {
		if (isShowLoading) {
			DebugTool.info(tag, "verifyCredentialsPacket == 正在验证登录");
			LoadingDialog.getInstance().showLoading(ctx, R.string.verification_login);
		}
		HttpClientKDPacket packet = new HttpClientVerifyCredentialsPacket(HttpManager.getInstance().getAuthConsumer());
		return HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, ctx, new GJHttpCallBack<HttpClientVerifyCredentialsPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientVerifyCredentialsPacket packet) {
				// Success goes to parseUser, which receives only vListener, so the parsed user is
				// reported to the VerifyUserListener.
				JSONObject json = packet.mJSONObject;
				parseUser(ctx, json, vListener, isInService);
			}

			@Override
			public void onFail(int Id, HttpClientVerifyCredentialsPacket packet, AbsException exception) {
				// Failure precedence: the RegisterFlowListener gets the raw exception. vListener
				// gets a code and message only when the former is null, and nothing is reported
				// when both are null.
				LoadingDialog.getInstance().dismissLoading();
				if (null != listener)
					listener.onFailed(exception);
				else if (null != vListener) {
					int code = ExceptionUtil.getWeiboExceptionCode(exception);
					String msg = ExceptionUtil.getWeiboExceptionMsg(exception);
					vListener.onFailed(code, msg);
				}
			}
		});
	}

	/**
	 * Push-aware twin of the method above; message and isSwitch reach the home intent built in
	 * parseUser.
	 */
	public int verifyCredentialsPacket(final Context ctx, final VerifyUserListener vListener, final RegisterFlowListener listener, boolean isShowLoading, boolean isInService, final BaiduPushMessage message,
			final boolean isSwitch) {
		if (isShowLoading) {
			DebugTool.info(tag, "verifyCredentialsPacket == 正在验证登录");
			LoadingDialog.getInstance().showLoading(ctx, R.string.verification_login);
		}
		HttpClientKDPacket packet = new HttpClientVerifyCredentialsPacket(HttpManager.getInstance().getAuthConsumer());
		return HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, ctx, new GJHttpCallBack<HttpClientVerifyCredentialsPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientVerifyCredentialsPacket packet) {
				JSONObject json = packet.mJSONObject;
				parseUser(ctx, json, vListener, isInService, message, isSwitch);
			}

			@Override
			public void onFail(int Id, HttpClientVerifyCredentialsPacket packet, AbsException exception) {
				LoadingDialog.getInstance().dismissLoading();
				if (null != listener)
					listener.onFailed(exception);
				else if (null != vListener) {
					int code = ExceptionUtil.getWeiboExceptionCode(exception);
					String msg = ExceptionUtil.getWeiboExceptionMsg(exception);
					vListener.onFailed(code, msg);
				}
			}
		});
	}

	/**
	 * Convenience form that shows the loading dialog and has no VerifyUserListener.
	 */
	public int verifyCredentialsPacket(final Context ctx, final RegisterFlowListener listener) {
		return verifyCredentialsPacket(ctx, null, listener, true, false);
	}

	/**
	 * True only for the exact, case-sensitive string VIRTUAL; null yields false because equals is
	 * called on the literal.
	 */
	public boolean ifNotInNetwork(String networkType) {
		return "VIRTUAL".equals(networkType);
	}

	/**
	 * HolderUser carries the JSON in and the built User out. doTask fills data.user, and onSuccess
	 * dereferences it, so the success path depends on doTask having set it.
	 */
	private void parseUser(final Context ctx, final JSONObject json, final VerifyUserListener listener, final boolean isInService) {
		class HolderUser {
			JSONObject json;
			User user;
		}
		HolderUser holder = new HolderUser();
		holder.json = json;

		GJBaseTaskPacket<HolderUser> task = new GJBaseTaskPacket<HolderUser>(holder) {
			@Override
			public void onSuccess(int Id, HolderUser data) {

				LoadingDialog.getInstance().dismissLoading();

				// onSuccess dismisses loading, records success, notifies the listener, then picks
				// a destination.
				DebugTool.info(tag, "HolderUser == " + data.user.toString());
				RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(ctx, true);
				if (null != listener)
					listener.onSuccess(data.user);

				// Marks on InvitedParamUtil that a login has completed.
				InvitedParamUtil.inOnlyOneLoginSuccess = true;

				if (InvitedParamUtil.get().isFromInvited() && InvitedParamUtil.isOnlyOneCompany) {
					String webUrl = InvitedParamUtil.get().getInvitedUrl();
					if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(webUrl)) {
						Intent it = new Intent(ctx, NewsWebViewActivity.class);
						if (webUrl.startsWith("http://") || webUrl.startsWith("https://")
								|| webUrl.startsWith("http%3A%2F%2F") || webUrl.startsWith("https%3A%2F%2F")) {
							it.putExtra("webviewUrl", webUrl);
						} else {
							it.putExtra("webviewUrl", "http://" + webUrl);
						}
						ctx.startActivity(it);
					}
				} else if (!isInService){
					((Activity) ctx).setResult(Activity.RESULT_OK);
					// Reached only when isInService is false, where the context must be an
					// Activity for setResult. When true, no navigation happens at all.
					boolean is_big_update = ActivityUtils.is_new_or_big_update();
					if (is_big_update) {
						ActivityIntentTools.gotoActivityNotFinish(ctx, HomeMainFragmentActivity.class);
					} else {
						RegisterFlowUtil.this.checkForGotoHomeMainActivity(ctx);
					}
				}
			}

			@Override
			public void onFail(int Id, HolderUser data, AbsException exception) {
				LoadingDialog.getInstance().dismissLoading();
				if (null != listener) {
					int code = ExceptionUtil.getWeiboExceptionCode(exception);
					String msg = ExceptionUtil.getWeiboExceptionMsg(exception);
					listener.onFailed(code, msg);
				}
			}

			// Builds the User from the response. A pending loginAccount overrides its email and is
			// saved as the account, then is cleared unconditionally. The user is then written to
			// UserPrefs and set on RuntimeConfig, which is initialized first.
			@Override
			public void doTask(HolderUser data, Context context) throws AbsException {

				data.user = new User(json);
				if (null != loginAccount) {
					data.user.email = loginAccount;
					UserPrefs.setUserAccount(loginAccount);
				}
				loginAccount = null;
				UserPrefs.setUser(data.user);
				RuntimeConfig.init();
				RuntimeConfig.setUser(data.user);

				// Only users with a non-empty email are recorded in the login history table.
				if (!VerifyTools.isEmpty(data.user.email)) {
					DebugTool.info(tag, "saveLoginUser data.user.email == " + data.user.email);
					saveLoginUser(data.user);
				} else {
					DebugTool.info(tag, "data.user.email == null");
				}

			}
		};
		// Queued on TaskManager's engine; the Activity may still be finishing its request when the
		// callbacks run.
		TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, ctx);
	}

	/**
	 * Push-aware twin of parseUser; it differs only in how the home screen is opened on the
	 * non-update path.
	 */
	private void parseUser(final Context ctx, final JSONObject json, final VerifyUserListener listener, final boolean isInService, final BaiduPushMessage message, final boolean isSwitch) {
		class HolderUser {
			JSONObject json;
			User user;
		}
		HolderUser holder = new HolderUser();
		holder.json = json;

		GJBaseTaskPacket<HolderUser> task = new GJBaseTaskPacket<HolderUser>(holder) {
			@Override
			public void onSuccess(int Id, HolderUser data) {

				LoadingDialog.getInstance().dismissLoading();

				DebugTool.info(tag, "HolderUser == " + data.user.toString());
				RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(ctx, true);
				if (null != listener)
					listener.onSuccess(data.user);

				InvitedParamUtil.inOnlyOneLoginSuccess = true;

				if (InvitedParamUtil.get().isFromInvited() && InvitedParamUtil.isOnlyOneCompany) {
					String webUrl = InvitedParamUtil.get().getInvitedUrl();
					if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(webUrl)) {
						Intent it = new Intent(ctx, NewsWebViewActivity.class);
						if (webUrl.startsWith("http://") || webUrl.startsWith("https://")
								|| webUrl.startsWith("http%3A%2F%2F") || webUrl.startsWith("https%3A%2F%2F")) {
							it.putExtra("webviewUrl", webUrl);
						} else {
							it.putExtra("webviewUrl", "http://" + webUrl);
						}
						ctx.startActivity(it);
					}
				} else if (!isInService) {
					((Activity) ctx).setResult(Activity.RESULT_OK);
					boolean is_big_update = ActivityUtils.is_new_or_big_update();
					if (is_big_update) {
						ActivityIntentTools.gotoActivityNotFinish(ctx, HomeMainFragmentActivity.class);
					} else {
						// The extras are added only when a push message exists, so isSwitch is
						// dropped when message is null.
						Intent intent = new Intent(ctx, HomeMainFragmentActivity.class);
						if (message != null) {
							intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", message);
							intent.putExtra("to_switch_company", isSwitch);
						}
						ctx.startActivity(intent);
					}
				}

			}

			@Override
			public void onFail(int Id, HolderUser data, AbsException exception) {
				LoadingDialog.getInstance().dismissLoading();
				if (null != listener) {
					int code = ExceptionUtil.getWeiboExceptionCode(exception);
					String msg = ExceptionUtil.getWeiboExceptionMsg(exception);
					listener.onFailed(code, msg);
				}
			}

			@Override
			public void doTask(HolderUser data, Context context) throws AbsException {

				data.user = new User(json);
				if (null != loginAccount) {
					data.user.email = loginAccount;
					UserPrefs.setUserAccount(loginAccount);
				}
				loginAccount = null;
				UserPrefs.setUser(data.user);
				RuntimeConfig.init();
				RuntimeConfig.setUser(data.user);

				if (!VerifyTools.isEmpty(data.user.email)) {
					DebugTool.info(tag, "saveLoginUser data.user.email == " + data.user.email);
					saveLoginUser(data.user);
				} else {
					DebugTool.info(tag, "data.user.email == null");
				}

			}
		};
		TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, ctx);
	}

	/**
	 * Keeps one row per id and name pair: an existing row is deleted before the insert, so a
	 * repeat login replaces its entry. The name column holds the email, and a blank email skips
	 * the whole save.
	 */
	public void saveLoginUser(User user) {
		LoginPersonTemp Login = new LoginPersonTemp();
		Login.id = user.id;
		Login.name = user.email;
		Login.profile = user.profileImageUrl;
		if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(Login.name)) {
			mLoginUserDaoHelper = new LoginUserDaoHelper();
			if (mLoginUserDaoHelper.queryByIdAndName(Login.id, Login.name) != null) {
				mLoginUserDaoHelper.deleteLogin(Login.id, Login.name);
				DebugTool.info(tag, "已经存在，删除 " + Login.name);
			} else {
				DebugTool.info(tag, "不存在，直接insert " + Login.name);
			}

			mLoginUserDaoHelper.bulkInsert(Login);
		}
	}

	/**
	 * Outcomes: a successful response with empty data calls onFailed when a listener is given,
	 * otherwise it falls back to loadApplyList. Non-empty data goes to the listener, or without
	 * one sets RESULT_OK. When success is false, loadApplyList runs even with a listener given,
	 * and that listener gets no callback.
	 */
	public void loadInvitedList(final Context ctx, final InvitedListListener mInvitedListListener) {
		HttpClientKDCommonGetPacket p = AccountBusinessPacket.getInvitedTeamsList();
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, ctx, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				JSONObject json = packet.mJsonObject;
				DebugTool.info(tag, "loadInvitedList == " + json.toString());
				RegisterFlow registerFlow = new RegisterFlow(json);
				if (registerFlow.success) {
					if (VerifyTools.isJsonArrayStrNull(registerFlow.data)) {
						if (null != mInvitedListListener)
							mInvitedListListener.onFailed();
						else
							loadApplyList(ctx);
					} else {
						ArrayList<GroupInfo> listGroups = null;
						try {
							listGroups = GroupInfo.getGroupInfoList(registerFlow.data);
						} catch (WeiboException e) {
							// A parse failure is only printed, leaving listGroups null; a listener
							// then receives null in onSuccess.
							e.printStackTrace();
						}
						if (null != mInvitedListListener) {
							mInvitedListListener.onSuccess(listGroups);
						} else {
							((Activity) ctx).setResult(Activity.RESULT_OK);
							Bundle bundle = new Bundle();
							bundle.putInt("LayoutViewType", 2);
							// Without a listener, a list that failed to parse ends in
							// gotoGroupOperator.
							if (listGroups == null) {
								gotoGroupOperator(ctx);
							} else {
								bundle.putSerializable("ListGroups", listGroups);
							}
						}
					}
				} else {
					loadApplyList(ctx);
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
				DebugTool.info(tag, "loadInvitedList =onFail= " + exception.toString());
				if (null != mInvitedListListener) {
					mInvitedListListener.onFailed();
				} else
					loadApplyList(ctx);
			}
		});
	}

	public void loadInvitedList(final Context ctx) {
		loadInvitedList(ctx, null);
	}

	/**
	 * Every outcome except a successfully parsed non-empty list ends in gotoGroupOperator.
	 */
	private void loadApplyList(final Context ctx) {
		HttpClientKDCommonGetPacket p = AccountBusinessPacket.applyingJoinTeams();
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, ctx, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				JSONObject json = packet.mJsonObject;
				DebugTool.info(tag, "loadApplyList == " + json.toString());
				RegisterFlow registerFlow = new RegisterFlow(json);
				if (registerFlow.success) {
					if (VerifyTools.isJsonArrayStrNull(registerFlow.data)) {
						gotoGroupOperator(ctx);
					} else {
						((Activity) ctx).setResult(Activity.RESULT_OK);
						Bundle bundle = new Bundle();
						bundle.putInt("LayoutViewType", 1);
						ArrayList<GroupInfo> listGroups = null;
						try {
							listGroups = GroupInfo.getGroupInfoList(registerFlow.data);
						} catch (WeiboException e) {
							e.printStackTrace();
						}
						if (listGroups == null) {
							gotoGroupOperator(ctx);
						} else {
							bundle.putSerializable("ListGroups", listGroups);
						}
					}
				} else {
					gotoGroupOperator(ctx);
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
				DebugTool.info(tag, "loadApplyList =onFail= " + exception.toString());
				gotoGroupOperator(ctx);
			}
		});
	}

	/**
	 * Only sets RESULT_OK, so the context must be an Activity.
	 */
	public void gotoGroupOperator(Context context) {
		((Activity) context).setResult(Activity.RESULT_OK);
	}

	public void gotoSetPwd(Context context) {
		Bundle bundle = new Bundle();
		bundle.putInt("FromType", 0);
	}

	/**
	 * Starts two independent jobs with no ordering between them: a background UserManager logout
	 * and a device-token removal request. The logout's success and failure both dismiss loading,
	 * close the home screen, and open the login screen; success first sets the icon badge count to
	 * 0. The token removal result is only logged.
	 */
	public void userLogout(final Activity act) {
		LoadingDialog.getInstance().showLoading(act, R.string.exiting_waite);

		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

			@Override
			public void success(Object data) {
				AddIconBadge.xiaoMiIconBadge(act, StartActivity.class, 0);
				LoadingDialog.getInstance().dismissLoading();
				HomeMainFragmentActivity.finishSelf();
				ActivityIntentTools.gotoActivity(act, XTLoginActivity.class);
			}

			@Override
			public void run(Object data) throws AbsException {
				UserManager.logoutUser(act);
			}

			@Override
			public void fail(Object data, AbsException exception) {
				LoadingDialog.getInstance().dismissLoading();
				HomeMainFragmentActivity.finishSelf();
				ActivityIntentTools.gotoActivity(act, XTLoginActivity.class);
			}
		});

		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.removeDeviceToken(), act, new GJHttpCallBack<GJHttpBasePacket>() {

			@Override
			public void onSuccess(int Id, GJHttpBasePacket packet) {
				KLog.d("RegisterFlowUtil", "remove deviceToke success.");
			}

			@Override
			public void onFail(int Id, GJHttpBasePacket packet, AbsException exception) {
				KLog.d("RegisterFlowUtil", "remove deviceToke fail." + exception.msg);
			}
		});
	}

	public void checkIfHasPwd(final Activity act) {
		checkIfHasPwd(act, false);
	}

	/**
	 * A cached true flag skips the server check and logs out at once. Otherwise the server's
	 * hasRestPassword is cached; true logs out, false dismisses loading and calls gotoSetPwd. A
	 * null body or a failed request logs out anyway.
	 */
	public void checkIfHasPwd(final Activity act, boolean isRegiseter) {
		LoadingDialog.getInstance().showLoading(act, R.string.exiting_waite);
		if (UserPrefs.getIfHasSetPwd()) {
			DebugTool.info(tag, "已经设置了密码，注销");
			userLogout(act);
		} else {
			DebugTool.info(tag, "没有设置密码，进行密码检测");
			HttpClientKDCommonGetPacket p = AccountBusinessPacket.checkIfHasPwd();
			HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, act, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
				@Override
				public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
					JSONObject json = packet.mJsonObject;
					if (null != json) {
						DebugTool.info(tag, "checkIfHasPwd == " + json.toString());
						// optBoolean yields false when the key is missing, which leads to
						// gotoSetPwd.
						boolean hasRestPassword = json.optBoolean("hasRestPassword");
						UserPrefs.setIfHasSetPwd(hasRestPassword);
						if (hasRestPassword)
							userLogout(act);
						else {
							LoadingDialog.getInstance().dismissLoading();
							gotoSetPwd(act);
						}
					} else {
						DebugTool.info(tag, "checkIfHasPwd == null");
						userLogout(act);
					}
				}

				@Override
				public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
					DebugTool.info(tag, "checkIfHasPwd =onFail= " + exception.toString());
					userLogout(act);
				}
			});
		}
	}

	/**
	 * Shared failure path for setPwd: closes the loading dialog and shows a retry toast.
	 */
	public void returnSetPwdFailed(Activity act) {
		LoadingDialog.getInstance().dismissLoading();
		ToastUtils.showMessage(act, R.string.operate_faild_try_again);
	}

	/**
	 * On a successful response, the loading text switches to the exiting message before parsing.
	 * Success true caches that a password is set and logs out; a false result, null body or
	 * request failure goes to returnSetPwdFailed, which closes the dialog.
	 */
	public void setPwd(final Activity act, final String pwd) {
		LoadingDialog.getInstance().showLoading(act, R.string.seding_password);
		HttpClientKDCommonPostPacket p = AccountBusinessPacket.setPwd(pwd);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, act, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				JSONObject json = packet.mJsonObject;
				LoadingDialog.getInstance().showLoading(act, R.string.exiting_waite);
				if (null != json) {
					DebugTool.info(tag, "setPwd == " + json.toString());
					RegisterFlow registerFlow = new RegisterFlow(json);
					if (registerFlow.success) {
						UserPrefs.setIfHasSetPwd(true);
						ToastUtils.showMessage(act, R.string.toast_set_pwd_success);
						userLogout(act);
					} else
						returnSetPwdFailed(act);
				} else {
					DebugTool.info(tag, "setPwd == null");
					returnSetPwdFailed(act);
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
				DebugTool.info(tag, "setPwd =onFail= " + exception.msg);
				returnSetPwdFailed(act);
			}
		});
	}

	/**
	 * Skipped when the network is unavailable or bosstalkshow is blank. manager equal to 1 sets
	 * boss membership true; any other value sets it false. A non-ok response or null detail leaves
	 * the flag unchanged.
	 */
	public static void remoteGetPublicAccountIsBoss() {
		if (com.dornemex.eas.eclite.ui.utils.AndroidUtils.System.isNetworkAvailable()) {
			final String bossTalkShow = ShellContextParamsModule.getInstance().bosstalkshow;
			if (com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(bossTalkShow)) return;
			PublicAccountRequest req = new PublicAccountRequest(bossTalkShow);
			NetInterface.doSimpleHttpRemoter(req, new PersonIsManagerDetailResponse(), new AsynCallback<Response>() {
				@Override
				public void callback(Response r) {
					if (r.isOk()) {
						PersonDetail account = ((PersonIsManagerDetailResponse) r).getPersonDetail();
						if (null != account) {
							if (account.manager == 1) {
								MCloudBusiness.setIsBossMember(true);
							} else {
								MCloudBusiness.setIsBossMember(false);
							}
							// The detail is cached only when the id is not already cached, so an
							// existing entry is not overwritten.
							PersonDetail personDetail = PersonCacheItem.getPersonDetail(account.id);
							if (personDetail == null) {
								PersonCacheItem.insertOrUpdate(account);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Used by loadInvitedList; onFailed carries no reason, and onSuccess may receive null when
	 * parsing fails.
	 */
	public interface InvitedListListener {
		void onSuccess(ArrayList<GroupInfo> listGroups);

		void onFailed();
	}

	/**
	 * Opens the home activity without finishing the current one; the non-update path of the first
	 * parseUser uses it.
	 */
	public void checkForGotoHomeMainActivity(Context ctx) {
		ActivityIntentTools.gotoActivityNotFinish(ctx, HomeMainFragmentActivity.class);
	}
}
