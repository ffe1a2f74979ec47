/*
 * Runs one CountDownTimer at a time, ticking each second. startTimer cancels any running timer
 * first, and both finishing and cancelTimer null the field so the next start begins clean.
 */
package com.melvenix.android.util;

import android.os.CountDownTimer;

/**
 * 倒计时：每秒回调剩余秒数，结束时回调 timeOnFinish
 */
public class TimerUtils {

	private CountDownTimer mTimer;

	public interface TimerListener {
		/** @param seconds 剩余秒数 */
		void timeOnTick(long seconds);

		void timeOnFinish();
	}

	/**
	 * 开始倒计时（会先取消未结束的上一次）
	 * @param millis 总时长，毫秒
	 */
	public void startTimer(int millis, final TimerListener listener) {
		cancelTimer();
		mTimer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (listener != null) {
					// Integer division floors, so 2999 ms remaining reports 2.
					listener.timeOnTick(millisUntilFinished / 1000);
				}
			}

			@Override
			public void onFinish() {
				// Cleared before the callback, so a listener that calls startTimer again keeps its
				// new timer.
				mTimer = null;
				if (listener != null) {
					listener.timeOnFinish();
				}
			}
		};
		mTimer.start();
	}

	public void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
