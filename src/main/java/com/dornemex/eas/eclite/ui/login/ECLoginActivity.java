/*
 * Serves two modes, chosen by the pwd_type extra: plain login, or setting a password with a check
 * code verified on an earlier screen. submit validates the inputs, then calls either
 * remoteSetPassword, which on success continues into login, or login directly. login stores the
 * credentials in ShellContextParamsModule and hands off to remoteAuth2 in the base class. The
 * find-password link reuses the base code flow: it sets action to findpwd, and once the code is
 * resent, returnGetCodeOK2 opens the verification screen.
 */
package com.dornemex.eas.eclite.ui.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.message.openserver.SetPasswordRequest;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 账号密码登录；带EXTRA_PWD_TYPE时为用已校验的短信验证码设置(注册)或重置密码，设置成功后直接登录。
 * 账号为上一步传来的mPhone，没有时预填上次登录的账号。
 */
public class ECLoginActivity extends LoginReqBaseFrameActivity {

	/**
	 * Keys and values shared with LoginReqBaseFrameActivity.gotoSetPwdActivity, which writes
	 * PWD_TYPE_SET or PWD_TYPE_RESET. Any non-null type puts this screen into set-password mode.
	 */
	public static final String EXTRA_PWD_TYPE = "pwd_type";
	public static final String EXTRA_CHECK_CODE = "checkCode";
	public static final String PWD_TYPE_SET = "set";
	public static final String PWD_TYPE_RESET = "reset";

	private EditText mAccountEt;
	private EditText mPasswordEt;
	private Button mLoginBtn;
	private TextView mFindPwdTv;
	private TextView mOtherAccountTv;
	/** null为登录 */
	private String mPwdType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// extra is filled by super.onCreate, so these reads must come after it. They must also
		// come before initLayout, whose hints and visibility depend on isSetPwd.
		mPwdType = extra.getString(EXTRA_PWD_TYPE);
		mCheckCode = extra.getString(EXTRA_CHECK_CODE);
		setContentView(R.layout.act_ec_login);
		initLayout();
		initListener();
	}

	/**
	 * Set and reset both count; only a missing type means plain login.
	 */
	private boolean isSetPwd() {
		return mPwdType != null;
	}

	/**
	 * 是否可改用其他账号(去注册/账号输入页)
	 */
	protected boolean canSwitchAccount() {
		// Default false hides the other-account link; a subclass can override it to show the link.
		return false;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(isSetPwd() ? R.string.login_set_pwd_title : R.string.login);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		mAccountEt = findViewById(R.id.username);
		mPasswordEt = findViewById(R.id.password);
		mLoginBtn = findViewById(R.id.btn_login);
		mFindPwdTv = findViewById(R.id.tv_find_password);
		mOtherAccountTv = findViewById(R.id.tv_register);

		// Prefills mPhone from the previous step, else the last name saved under login_user_name
		// by loginSucceed in the base class.
		String account = mPhone;
		if (StringUtils.isStickBlank(account)) {
			account = AppSPConfigModule.getInstance().fetchString("login_user_name");
		}
		mAccountEt.setText(account);
		// The account is locked only when it came from the previous step; a prefilled saved name
		// stays editable.
		if (!StringUtils.isStickBlank(mPhone)) {
			mAccountEt.setEnabled(false);
		}
		// When an account is already filled in, focus jumps straight to the password field.
		if (!StringUtils.isStickBlank(account)) {
			mPasswordEt.requestFocus();
		}
		if (isSetPwd()) {
			mPasswordEt.setHint(R.string.login_set_pwd_hint);
			mLoginBtn.setText(R.string.sure);
			mFindPwdTv.setVisibility(View.GONE);
		}
		// Shown only when switching is allowed and the screen is not setting a password.
		mOtherAccountTv.setVisibility(canSwitchAccount() && !isSetPwd() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initListener() {
		super.initListener();
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		mPasswordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action submits. Other actions return false so the keyboard's
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submit();
					return true;
				}
				return false;
			}
		});
		mFindPwdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = mAccountEt.getText().toString().trim();
				if (StringUtils.isStickBlank(account)) {
					ToastUtils.showMessage(mAct, R.string.account_empty_tip);
					return;
				}
				// The typed account overwrites mPhone and action becomes findpwd.
				// gotoECVerificationCodeActivity then forwards both to the next screen.
				mPhone = account;
				action = "findpwd";
				showDialogForGetVCode(mPhone);
			}
		});
		mOtherAccountTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoActivityNotFinish(mAct, ECRegisterActivity.class);
			}
		});
	}

	private void submit() {
		String account = mAccountEt.getText().toString().trim();
		// Unlike the account, the password is not trimmed, so surrounding spaces are sent as
		// typed.
		String pwd = mPasswordEt.getText().toString();
		if (StringUtils.isStickBlank(account)) {
			ToastUtils.showMessage(mAct, R.string.account_empty_tip);
			mAccountEt.requestFocus();
			return;
		}
		if (StringUtils.isStickBlank(pwd)) {
			ToastUtils.showMessage(mAct, R.string.alert_password_is_empty);
			mPasswordEt.requestFocus();
			return;
		}
		// The keyboard is hidden before either request starts.
		ActivityUtils.hideInputManager(mAct);
		if (isSetPwd()) {
			remoteSetPassword(account, pwd);
		} else {
			login(account, pwd);
		}
	}

	private void login(String account, String pwd) {
		// mPhone is updated so later steps and forwarded extras use the account actually
		// submitted.
		mPhone = account;
		ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
		// remoteAuth2 reads the account, password and an emptied company number from
		// ShellContextParamsModule.
		shellContext.setCurCustNo("");
		shellContext.setCurUserName(account);
		shellContext.setCurPassword(pwd);
		remoteAuth2();
	}

	private void remoteSetPassword(final String account, final String pwd) {
		// Sends the account, the stored check code and the new password. On success it shows a
		// toast and logs in with the same credentials; on failure it shows the error in an alert.
		NetInterface.doHttpRemote(mAct, new SetPasswordRequest(account, mCheckCode, pwd), new OpenResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						if (r.isOk()) {
							ToastUtils.showMessage(mAct, R.string.toast_set_pwd_success);
							login(account, pwd);
						} else {
							ShellDialogUtils.alert(mAct, r.getError());
						}
					}
				}, new LoadingCallback.DefaultLoadingCallback(mAct));
	}

	@Override
	protected void returnGetCodeOK2() {
		// Reached only after a resend succeeds, which here is the find-password path. It opens the
		// verification screen with mPhone and action findpwd.
		super.returnGetCodeOK2();
		gotoECVerificationCodeActivity();
	}

	@Override
	protected void returnGetCodeFailed(String msg) {
		super.returnGetCodeFailed(msg);
		// Failures of both first send and resend are shown as an alert.
		ShellDialogUtils.alert(mAct, msg);
	}
}
