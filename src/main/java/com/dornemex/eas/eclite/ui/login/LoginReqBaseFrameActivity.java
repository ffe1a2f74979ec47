/*
 * Base class for the login and registration steps. onCreate copies the Intent extras into
 * protected fields, and the same extra Bundle is carried to each next screen with updated keys.
 * Requests go through the private remote method, then through overridable return* hooks or direct
 * jumps. remoteAuth2 performs the final login through MCloudBusiness. On success, loginSucceed
 * saves the user name, broadcasts ACTION_LOGIN_SUCCEED so other step screens finish, then finishes
 * itself after the token check. The broadcast receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.dornemex.eas.eclite.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.domain.UserByToken;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.InvitedParamUtil;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.CheckCodeRequest;
import com.dornemex.eas.eclite.message.openserver.CheckCodeResponse;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.message.openserver.OpenReacquireCodeRequest;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.message.openserver.PhoneCheckRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneCheckResponse;
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCheckCodeRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCodeRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCodeResponse;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.net.message.mcloud.AuthTokenResponse;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录/注册各步界面的基类：读取上一步传来的参数(extra)，提供开放平台上的账号检查、短信验证码、
 * 上行短信验证等请求(结果通过return*方法回给子类)，各步之间的跳转，以及最终的mCloud认证登录(remoteAuth2)。
 * 登录成功时其余登录界面一并关闭。
 */
public abstract class LoginReqBaseFrameActivity extends SwipeBackActivity {

	public static final String ACTION_EXTRA_FROM = "ACTION_EXTRA_FROM";
	public static final String ACTION_EXTRA_QINGFROM = "ACTION_EXTRA_QINGFROM";
	public static final String ACTION_EXTRA_QINGURL = "ACTION_EXTRA_QINGURL";
	/** 登录成功的广播，收到后关闭登录界面 */
	public static final String ACTION_LOGIN_SUCCEED = "com.dornemex.xt.login_succeed";
	/**
	 * Carries the sender's identity hash so each receiver can tell its own broadcast apart from
	 * others.
	 */
	private static final String EXTRA_SENDER = "sender";

	/**
	 * Set to this in onCreate, so anonymous callbacks and dialogs use it as their context.
	 */
	protected Activity mAct;
	/** 上一步传来的参数，也原样传给下一步 */
	protected Bundle extra;
	/** 本次流程：register注册，findpwd找回密码，bindphone绑定手机，login登录验证 */
	protected String action;
	/** 0普通启动，1从邀请链接进入 */
	protected int from = 0;
	/**
	 * Read from the extras; qingUrl is stored as the invited url when from is 1.
	 */
	protected String qingFrom;
	protected String qingUrl;
	protected boolean isNormalStart = true;
	/** 邀请人 */
	protected UserByToken user;
	/**
	 * The phone or account of the current flow. It is updated by subclasses and written into extra
	 * by each goto method.
	 */
	protected String mPhone;
	/**
	 * Starts empty rather than null.
	 */
	protected String mAreaCode = "";
	/**
	 * Sent by both CheckCodeRequest calls and forwarded by gotoSetPwdActivity; subclasses fill it,
	 * as ECLoginActivity does from its extra.
	 */
	protected String mCheckCode;
	/**
	 * Taken from extra or set by remoteCheckCode2, and forwarded by gotoSelectCompanyActivity.
	 */
	protected String password;
	/** 该手机号所在的企业(验证码校验通过后) */
	protected List<Enterprise> enterprises = new ArrayList<Enterprise>();
	protected Dialog dialog;
	protected ActionBar mActionBar;

	/**
	 * False by default, so the server menu is not added until setIsShowServerMenu(true).
	 */
	private boolean mIsShowServerMenu = false;

	private final BroadcastReceiver mLoginSucceedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing sender extra reads as 0. The broadcasting instance keeps running and
			// finishes itself after the token check; every other live instance finishes at once.
			if (intent.getIntExtra(EXTRA_SENDER, 0) != System.identityHashCode(LoginReqBaseFrameActivity.this)) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		// Missing extras are replaced with an empty Bundle so later reads and put calls on extra
		// work.
		extra = getIntent().getExtras();
		if (extra == null) {
			extra = new Bundle();
		}
		mPhone = extra.getString("mPhone");
		password = extra.getString("password");
		// If the extra is absent, action keeps whatever value it already holds.
		action = extra.getString("action", action);
		from = extra.getInt(ACTION_EXTRA_FROM, 0);
		qingFrom = extra.getString(ACTION_EXTRA_QINGFROM);
		qingUrl = extra.getString(ACTION_EXTRA_QINGURL);
		user = (UserByToken) extra.getSerializable("inviter_user_info");
		// from 1 marks an entry from an invitation; the flag and url are stored in
		// InvitedParamUtil for later steps.
		if (from == 1) {
			InvitedParamUtil.get().setFromInvited(true);
			if (qingUrl != null) {
				InvitedParamUtil.get().setInvitedUrl(qingUrl);
			}
		}
		// Registered as not exported, and loginSucceed also sets the package, so only this app's
		// broadcast reaches it.
		ContextCompat.registerReceiver(this, mLoginSucceedReceiver, new IntentFilter(ACTION_LOGIN_SUCCEED),
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(mLoginSucceedReceiver);
		super.onDestroy();
	}

	/** 登录前的界面不受手势密码保护 */
	@Override
	protected boolean enableUnlock() {
		return false;
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		// The action bar is fetched after super.initLayout has set up the layout.
		mActionBar = getSupportActionBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 同意服务条款后重新认证
		if (requestCode == MCloudBusiness.TOS_ACTIVITY && resultCode == RESULT_OK) {
			// Re-runs authentication with the credentials still held in ShellContextParamsModule.
			remoteAuth2();
		}
	}

	/**
	 * 是否提供选择服务器(正式/开发/测试)的菜单
	 */
	protected void setIsShowServerMenu(boolean show) {
		mIsShowServerMenu = show;
		// Invalidating makes the system call onCreateOptionsMenu again with the new flag.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mIsShowServerMenu) {
			return super.onCreateOptionsMenu(menu);
		}
		// Each item is checkable, and only the one matching the stored server type is checked.
		int type = AppPrefs.getServerType();
		menu.add(Menu.NONE, R.id.menu_server_normal, 0, R.string.login_server_normal).setCheckable(true)
				.setChecked(type == AppPrefs.ServerType_Normal);
		menu.add(Menu.NONE, R.id.menu_server_dev, 1, R.string.login_server_dev).setCheckable(true)
				.setChecked(type == AppPrefs.ServerType_Dev);
		menu.add(Menu.NONE, R.id.menu_server_test, 2, R.string.login_server_test).setCheckable(true)
				.setChecked(type == AppPrefs.ServerType_Test);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_server_normal) {
			AppPrefs.setServerType(AppPrefs.ServerType_Normal);
		} else if (id == R.id.menu_server_dev) {
			AppPrefs.setServerType(AppPrefs.ServerType_Dev);
		} else if (id == R.id.menu_server_test) {
			AppPrefs.setServerType(AppPrefs.ServerType_Test);
		} else {
			return super.onOptionsItemSelected(item);
		}
		// Rebuilds the menu so the check mark moves to the newly chosen server.
		invalidateOptionsMenu();
		return true;
	}

	// ---------- 请求 ----------

	/**
	 * 发请求，结果在界面未关闭时回调(不经过NetInterface的通用错误提示，失败由子类处理)
	 */
	private void remote(Request req, Response resp, final boolean showLoading, final AsynCallback<Response> callback) {
		if (showLoading) {
			// Shown only on request. The callback below dismisses it before the finishing check,
			// so a closed screen does not leave it open.
			LoadingDialog.getInstance().showLoading(mAct, R.string.please_wait);
		}
		NetInterface.doSimpleHttpRemoter(req, resp, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (showLoading) {
					LoadingDialog.getInstance().dismissLoading();
				}
				// On a finishing screen the result is dropped, so no hook or jump runs on a screen
				// that is closing.
				if (!isFinishing()) {
					callback.callback(r);
				}
			}
		});
	}

	/**
	 * 账号是否已注册：已注册的去密码登录，否则发注册验证码
	 */
	protected void remotePhoneNumberCheck(final String phone) {
		remote(new PhoneCheckRequest(phone), new PhoneCheckResponse(), true, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				// An error goes to the failure hook, a registered number goes to password login,
				// and an unregistered number gets a first-time code.
				if (!r.isOk()) {
					returnPhoneNumberCheckFailed(r.getError());
				} else if (((PhoneCheckResponse) r).registered) {
					gotoECLoginActivity();
				} else {
					remoteGetCode(phone, false);
				}
			}
		});
	}

	/**
	 * 确认后(重新)给手机号发送验证码
	 */
	public void showDialogForGetVCode(final String phone) {
		// The message is formatted with the phone. Confirming resends the code with resend true;
		// cancelling only dismisses the dialog.
		DialogFactory.showAlert(mAct, getString(R.string.reg_code102_str_title),
				String.format(getString(R.string.reg_code102_str_message), phone),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						remoteGetCode(phone, true);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				});
	}

	/**
	 * @param resend true为重发(结果回returnGetCodeOK2)，false为首次发送(回returnGetCodeOK)
	 */
	private void remoteGetCode(String phone, final boolean resend) {
		// Both first send and resend use the same request; only the success hook differs.
		OpenReacquireCodeRequest req = new OpenReacquireCodeRequest();
		req.setPhone(phone);
		remote(req, new OpenResponse(), true, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (!r.isOk()) {
					returnGetCodeFailed(r.getError());
				} else if (resend) {
					returnGetCodeOK2();
				} else {
					returnGetCodeOK();
				}
			}
		});
	}

	/**
	 * 校验注册验证码(mCheckCode)，通过后设置密码
	 */
	protected void remoteCheckCode(final String fromRegister) {
		// Uses mPhone, mCheckCode and the current action. On success it opens the password screen
		// in set mode, passing fromRegister along.
		remote(new CheckCodeRequest(mPhone, mCheckCode, action), new CheckCodeResponse(), true,
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						if (r.isOk()) {
							gotoSetPwdActivity("set", fromRegister);
						} else {
							returnCheckCodeFailed(r.getError());
						}
					}
				});
	}

	/**
	 * 已知密码时的登录验证：校验验证码(mCheckCode)，通过后取得手机号所在的企业(returnSelectCompanyData)
	 */
	protected void remoteCheckCode2(String pwd) {
		// Stored before the request so gotoSelectCompanyActivity can forward it once companies
		// arrive.
		password = pwd;
		remote(new CheckCodeRequest(mPhone, mCheckCode, "login"), new CheckCodeResponse(), true,
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						if (r.isOk()) {
							// Replaces the company list with the server's list; remoteAuth2 later
							// reads its size.
							enterprises = ((CheckCodeResponse) r).enterprises;
							returnSelectCompanyData();
						} else {
							returnCheckCodeFailed(r.getError());
						}
					}
				});
	}

	/**
	 * 上行短信验证：取得验证码和接入号
	 */
	protected void remotePhoneSMSCode() {
		remote(new PhoneSMSCodeRequest(mPhone), new PhoneSMSCodeResponse(), true, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (r.isOk()) {
					returnPhoneSMSCodeOK((PhoneSMSCodeResponse) r);
				} else {
					returnPhoneSMSCodeFailed(r.getError());
				}
			}
		});
	}

	/**
	 * 查询上行短信验证是否已完成
	 */
	protected void remotePhoneSMSCheckCode(String token) {
		// Runs without the loading dialog; the outcome goes only to the two hooks.
		remote(new PhoneSMSCheckCodeRequest(mPhone, token), new OpenResponse(), false, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (r.isOk()) {
					returnPhoneSMSCheckCodeOK();
				} else {
					returnPhoneSMSCheckCodeFailed(r.getError());
				}
			}
		});
	}

	/**
	 * 以ShellContextParamsModule中当前的账号、密码(及上次的企业)做mCloud认证登录；
	 * 成功后登录微博并进入首页，关闭各登录界面
	 */
	protected void remoteAuth2() {
		// True for zero or one company; with two companies it is false.
		InvitedParamUtil.isOnlyOneCompany = enterprises.size() <= 1;
		MCloudBusiness.remoteAuth(mAct, new MCloudBusiness.AuthDelegate() {
			@Override
			public boolean onFinish(Response resp) {
				// 这两步的失败MCloudBusiness不提示
				if (!resp.isOk() && (resp instanceof LoginResponse || resp instanceof AuthTokenResponse)) {
					ShellDialogUtils.alert(mAct, StringUtils.isStickBlank(resp.getError())
							? getString(R.string.login_fail) : resp.getError());
				}
				return true;
			}

			@Override
			public boolean afterLoginToEmpServer(AuthResponse authResp, LoginResponse resp) {
				// Reached after authentication and server login succeed; the rest of the success
				// handling is in loginSucceed.
				loginSucceed();
				return true;
			}
		});
	}

	private void loginSucceed() {
		String userName = ShellContextParamsModule.getInstance().getCurUserName();
		// This saved name is what ECLoginActivity prefills on the next login.
		AppSPConfigModule.getInstance().putString("login_user_name", AppPrefs.getNormalUserName(userName));
		UserPrefs.setCurrentInputUserName(userName);
		AppPrefs.setIs_login();
		Intent succeed = new Intent(ACTION_LOGIN_SUCCEED);
		// Restricting the package keeps delivery inside this app.
		succeed.setPackage(getPackageName());
		// The sender's identity hash, which lets this instance's own receiver ignore the
		// broadcast.
		succeed.putExtra(EXTRA_SENDER, System.identityHashCode(this));
		sendBroadcast(succeed);
		// 微博部分：验证令牌后进入首页；失败时不带微博进入首页
		RegisterFlowUtil.loginAccount = userName;
		// Both outcomes finish this screen. On failure RegisterFlowUtil is first told with false
		// so the home screen can still be entered.
		RegisterFlowUtil.getInstance().startLoginMelveNixByToken(mAct, new RegisterFlowUtil.VerifyUserListener() {
			@Override
			public void onSuccess(User u) {
				finish();
			}

			@Override
			public void onFailed(int code, String msg) {
				RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(mAct, false);
				finish();
			}
		});
	}

	// ---------- 跳转 ----------

	protected void gotoECLoginActivity() {
		// Each goto writes its keys into the shared extra and forwards the whole Bundle, so values
		// accumulate across steps. The current screen stays open until the login broadcast closes
		// it.
		extra.putString("mPhone", mPhone);
		ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct, ECLoginActivity.class, extra);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void gotoECVerificationCodeActivity() {
		extra.putString("mPhone", mPhone);
		extra.putString("action", action);
		ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct, ECVerificationCodeActivity.class, extra);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 手机号在多个企业中时选择要进入的企业
	 */
	protected void gotoSelectCompanyActivity() {
		extra.putString("mPhone", mPhone);
		extra.putString("password", password);
		// Copied into a new ArrayList so the Bundle gets a Serializable value whatever List
		// enterprises holds.
		extra.putSerializable("enterprises", new ArrayList<Enterprise>(enterprises));
		ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct, ECSelectCompanyActivity.class, extra);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 用已校验的验证码设置密码
	 * 
	 * @param type
	 *            set为注册时设置密码，null为找回(重置)密码
	 */
	protected void gotoSetPwdActivity(String type, String fromRegister) {
		extra.putString("mPhone", mPhone);
		extra.putString(ECLoginActivity.EXTRA_CHECK_CODE, mCheckCode);
		// A null type becomes reset; any other value is passed as given, as with "set" from
		// remoteCheckCode.
		extra.putString(ECLoginActivity.EXTRA_PWD_TYPE, type == null ? ECLoginActivity.PWD_TYPE_RESET : type);
		// Forwards the register origin under ECVerificationCodeActivity's FROM_REGISTER key.
		extra.putString(ECVerificationCodeActivity.FROM_REGISTER, fromRegister);
		ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct, ECLoginActivity.class, extra);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// ---------- 请求结果，子类按需覆盖 ----------

	/** 首次发送验证码成功 */
	protected void returnGetCodeOK() {
	}

	/** 重发验证码成功 */
	protected void returnGetCodeOK2() {
	}

	/**
	 * The failure hooks do nothing by default. A subclass that overrides one decides how the
	 * message shows, as ECLoginActivity does with an alert.
	 */
	protected void returnGetCodeFailed(String msg) {
	}

	protected void returnPhoneNumberCheckFailed(String msg) {
	}

	protected void returnCheckCodeFailed(String msg) {
	}

	/** 已取得手机号所在的企业(enterprises) */
	protected void returnSelectCompanyData() {
	}

	/**
	 * Receives the full response so a subclass can read the code and access number it carries.
	 */
	protected void returnPhoneSMSCodeOK(PhoneSMSCodeResponse pr) {
	}

	protected void returnPhoneSMSCodeFailed(String msg) {
	}

	protected void returnPhoneSMSCheckCodeOK() {
	}

	protected void returnPhoneSMSCheckCodeFailed(String msg) {
	}

	/** 本机已发出上行验证短信，可开始查询验证结果 */
	protected void sendOK() {
	}
}
