/*
 * Routes a launch to the next screen and then closes itself. The checks run in order: a launcher
 * relaunch while the task is already running, a link that still needs token verification, a
 * logged-in session, and a blank saved login name. If none of these apply, it opens the account
 * login screen.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.SchemeUtil;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

/**
 * 启动界面（桌面图标与 cloudhub:// 链接的入口）：
 * 带 token 的链接交给 SchemeUtil 按令牌登录；已登录进入首页（链接一并带上）；
 * 未登录时有上次登录的账号进入账号登录界面，否则进入注册/登录入口。
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 从桌面再次点开时任务已在运行：直接回到原来的界面
		if (!isTaskRoot() && getIntent().getData() == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			finish();
			return;
		}
		// 链接带 token 与 networkId：按令牌登录（成功后进入首页，失败进入登录入口），本界面由其关闭
		String dataString = getIntent().getDataString();
		// Continues only when the data string is already verified or SchemeUtil says no
		// verification is needed; otherwise it returns before the finish() at the end.
		if ((dataString == null || !SchemeUtil.isVerified(dataString)) && SchemeUtil.isNeedVerifyScheme(this)) {
			return;
		}
		Uri data = getIntent().getData();
		if (ECUtils.isLogin()) {
			Intent intent = new Intent(this, HomeMainFragmentActivity.class);
			// Forwarding the Uri lets the home screen act on an incoming link; for a plain
			// launcher start it is null.
			intent.setData(data);
			startActivity(intent);
		} else if (StringUtils.isBlank(AppSPConfigModule.getInstance().fetchString("login_user_name"))) {
			startActivity(new Intent(this, ECRegisterActivity.class));
		} else {
			ShellUtils.gotoXTLoginActivity(this);
		}
		finish();
	}
}
