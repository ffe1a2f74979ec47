/*
 * Detects double taps from the touch events fed to onTouchEvent and calls the listener, without
 * consuming any event.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 连击手势：在 View 的 OnTouchListener 中把事件交给 {@link #onTouchEvent(MotionEvent)}，
 * 双击时回调监听器；不消费事件，View 自身的点击照常处理。
 */
public class MutilClickGesture {

	public interface OnMutilClickListener {
		void onMutilClick();
	}

	private final GestureDetector mDetector;

	public MutilClickGesture(Context context, final OnMutilClickListener listener) {
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (listener != null) {
					listener.onMutilClick();
				}
				// onTouchEvent drops the detector's return value, so this does not consume the
				// event.
				return true;
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		// Always false, so the view's own touch and click handling still runs.
		return false;
	}
}
