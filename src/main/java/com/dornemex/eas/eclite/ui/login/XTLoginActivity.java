/*
 * Login screen built on ECLoginActivity that turns off swipe-back and allows switching to another
 * account through canSwitchAccount.
 */
package com.dornemex.eas.eclite.ui.login;

import android.os.Bundle;

/**
 * 退出登录或会话失效后的登录界面(action com.dornemex.xt.xtlogin.embeded)：预填上次登录的账号，
 * 输入密码登录，也可改用其他账号
 */
public class XTLoginActivity extends ECLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 此时没有上一个界面可以滑回
		setSwipeBackEnable(false);
	}

	@Override
	protected boolean canSwitchAccount() {
		return true;
	}
}
