/*
 * Base for all screens. It records page resume and pause, listens for bus dialog events only while
 * resumed, and enforces the gesture lock. On resume, if the screen is protected and the lock is
 * on, the background countdown is cancelled, and the unlock screen is started unless
 * AppPrefs.islockinduration() still reports true. On stop, if the app has gone to the background,
 * a countdown of the configured lock duration starts.
 */
package com.melvenix.android.ui;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.event.DialogEvent;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.squareup.otto.Subscribe;

/**
 * 所有界面的基类：页面统计，以及手势密码锁——应用退到后台超过设定时长后回到前台时先进入解锁界面；
 * 在前台时显示总线上发来的对话框（语音会议邀请）。
 */
public abstract class KDBaseActivity extends AppCompatActivity {

	/** 上一次显示的总线对话框，还在显示时不再叠加 */
	private Dialog lastDialog;

	/** otto 只找注册对象自身声明的方法，子类又各自注册自己，所以用单独的订阅者 */
	private final Object dialogSubscriber = new Object() {
		@Subscribe
		public void onDialogEvent(DialogEvent event) {
			// The previous dialog is passed in so the event can reuse it or skip stacking.
			// Whatever it returns becomes the reference for the next event.
			lastDialog = event.show(KDBaseActivity.this, lastDialog);
		}
	};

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
		// The subscriber is registered here and unregistered in onPause, so dialogs appear only on
		// the resumed screen. The pair must stay balanced.
		BusProvider.register(dialogSubscriber);
		if (enableUnlock() && AppPrefs.islock()) {
			// The countdown is cancelled before the flag is read, so returning within the duration
			// does not leave a timer running.
			Utils.cancelGestureTimer();
			if (!AppPrefs.islockinduration()) {
				startActivity(new Intent(this, UnlockGesturePasswordActivity.class));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.unregister(dialogSubscriber);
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
