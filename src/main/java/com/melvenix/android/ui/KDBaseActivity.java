package com.melvenix.android.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;

/**
 * 所有界面的基类：页面统计，以及手势密码锁——应用退到后台超过设定时长后回到前台时先进入解锁界面。
 */
public abstract class KDBaseActivity extends AppCompatActivity {

	/**
	 * 本界面是否受手势密码保护（登录、解锁界面自身返回 false）
	 */
	protected boolean enableUnlock() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackUtil.traceActivityrResume(this);
		if (enableUnlock() && AppPrefs.islock()) {
			Utils.cancelGestureTimer();
			if (!AppPrefs.islockinduration()) {
				startActivity(new Intent(this, UnlockGesturePasswordActivity.class));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TrackUtil.traceActivityrPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 应用进入后台：开始计时，超过锁定时长后需要解锁
		if (enableUnlock() && AppPrefs.islock() && AppPrefs.islockinduration()
				&& ActivityUtils.isBackgroundRunning(this)) {
			Utils.startGestureCountDuration((int) AppPrefs.getLockDuration());
		}
	}
}
