/*
 * Switches the session to another company whose id comes in the eid extra, showing only a spinner
 * and a text line built in code. An empty eid just closes the screen. If eid matches the current
 * company and a login exists, it goes straight home. Otherwise it stops the current messaging
 * engine, closes the home screen, stores the new id and starts remoteAuth2 from the login base
 * class; onBackPressed puts the old id back.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.ui.login.LoginReqBaseFrameActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 切换到另一个企业（extra eid）：停掉当前企业的消息引擎，用当前账号密码登录到该企业，成功后进入首页。
 * 失败后返回时回到原企业的首页。
 */
public class SwitchCompanyActivity extends LoginReqBaseFrameActivity {

	/**
	 * The company id that was active before the switch, which onBackPressed restores.
	 */
	private String mOldCust3gNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.addView(new ProgressBar(this));
		TextView tip = new TextView(this);
		tip.setText(R.string.switch_company_doing);
		root.addView(tip);
		setContentView(root);
		// With swipe-back disabled, leaving goes through onBackPressed, which restores the old id.
		setSwipeBackEnable(false);

		String eid = extra.getString("eid");
		if (TextUtils.isEmpty(eid)) {
			finish();
			return;
		}
		ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
		mOldCust3gNo = shellContext.getCurCust3gNo();
		if (eid.equals(mOldCust3gNo) && ECUtils.isLogin()) {
			ActivityIntentTools.gotoActivity(this, HomeMainFragmentActivity.class);
			return;
		}
		// 停止原企业的消息轮询与发送
		EcLite.removeNeed();
		EcLite.destroy();
		HomeMainFragmentActivity.finishSelf();
		// The new id is stored before remoteAuth2 starts, replacing mOldCust3gNo as the current
		// company.
		shellContext.setCurCust3gNo(eid);
		remoteAuth2();
	}

	@Override
	public void onBackPressed() {
		// 没有切换成功：回到原企业
		if (mOldCust3gNo != null) {
			ShellContextParamsModule.getInstance().setCurCust3gNo(mOldCust3gNo);
		}
		// If a login still exists, it returns home under the restored id; otherwise the default
		// back handling closes this screen.
		if (ECUtils.isLogin()) {
			ActivityIntentTools.gotoActivity(this, HomeMainFragmentActivity.class);
		} else {
			super.onBackPressed();
		}
	}
}
