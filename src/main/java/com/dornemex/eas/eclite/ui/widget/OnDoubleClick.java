/*
 * Click listener that runs its action when two clicks come less than 300 ms apart, measured by
 * wall-clock time kept in mLastClickTime.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.view.View;

/**
 * 双击监听：两次点击间隔小于DOUBLE_CLICK_TIME时执行DoubleClickAction
 */
public class OnDoubleClick implements View.OnClickListener {

	public interface DoubleClickAction {
		void doubleClickCallBack();
	}

	private static final long DOUBLE_CLICK_TIME = 300;

	private DoubleClickAction mAction;
	private long mLastClickTime = 0;

	public void setDoubleClickAction(DoubleClickAction action) {
		mAction = action;
	}

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		if (now - mLastClickTime < DOUBLE_CLICK_TIME) {
			// Resetting to 0 makes the third click of a quick triple start a new pair, so clicks
			// at 0, 200 and 400 ms fire the action once.
			mLastClickTime = 0;
			if (mAction != null) {
				mAction.doubleClickCallBack();
			}
		} else {
			mLastClickTime = now;
		}
	}
}
