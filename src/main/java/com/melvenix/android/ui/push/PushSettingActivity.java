/*
 * Diagnoses push. It shows the current push type and the device token, lets the user switch
 * between Baidu and Xiaomi push, and shows the Xiaomi registration result. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy; it receives the switch result and
 * refreshes both the state text and the token.
 */
package com.melvenix.android.ui.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 推送设置（问题诊断）：查看当前推送方式和设备标识，切换百度/小米推送，显示小米推送注册结果
 */
public class PushSettingActivity extends SwipeBackActivity {

	private TextView mTokenTv;
	private TextView mStateTv;

	private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result extra is keyed by the Xiaomi push type constant. Only the string
			// "success" counts as registered; a missing extra counts as failed.
			String result = intent.getStringExtra(MelvenixPushManager.PUSH_TYPE_XIAOMI);
			mStateTv.setText("success".equals(result) ? R.string.files_push_register_ok : R.string.files_push_register_fail);
			showToken();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_push_setting);
		mTokenTv = findViewById(R.id.push_setting_token);
		mStateTv = findViewById(R.id.push_setting_state);
		// The current radio button is checked before the change listener is attached, so opening
		// the screen does not trigger a switch.
		boolean xiaomi = MelvenixPushManager.PUSH_TYPE_XIAOMI.equals(MelvenixPushManager.getPushType());
		((RadioButton) findViewById(xiaomi ? R.id.push_setting_xiaomi : R.id.push_setting_baidu)).setChecked(true);
		((RadioGroup) findViewById(R.id.push_setting_type)).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switchPushType(checkedId == R.id.push_setting_xiaomi);
					}
				});
		showToken();
		registerReceiver(mPushReceiver, new IntentFilter(MelvenixPushManager.SWITCH_PUSHTYPE_BRODCAST));
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.files_push_setting);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void switchPushType(boolean xiaomi) {
		if (xiaomi) {
			MelvenixPushManager.setPushType(MelvenixPushManager.PUSH_TYPE_XIAOMI);
			// The registering text stays until the broadcast reports the result.
			mStateTv.setText(R.string.files_push_registering);
			MelvenixPushManager.SwitchXiaoMiRegisterPush(this);
		} else {
			MelvenixPushManager.setPushType(MelvenixPushManager.PUSH_TYPE_BAIDU);
			// Baidu registration reports nothing back here, so the state text is cleared.
			mStateTv.setText("");
			MelvenixPushManager.SwitchBaiduRegisterPush(this);
		}
	}

	private void showToken() {
		String token = ShellContextParamsModule.getInstance().getDeviceToken();
		// A blank or null token is shown as "-".
		mTokenTv.setText(getString(R.string.files_push_token, StringUtils.isBlank(token) ? "-" : token));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPushReceiver);
	}
}
