/*
 * Footer view for a list with three states. Idle hides the content, Loading shows a spinner and
 * the loading text, and TheEnd hides the spinner and shows the end text. A state change can be
 * immediate or delayed through a main-looper Handler; at most one delayed change is pending, and
 * any newer call cancels it.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 列表底部的加载提示：Idle 不显示，Loading 显示进度和“加载中”，TheEnd 显示“没有更多”。
 */
public class LoadingFooter {

	public enum State {
		Idle, Loading, TheEnd
	}

	private final FrameLayout mView;
	private final LinearLayout mContent;
	private final ProgressBar mProgress;
	private final TextView mText;
	/**
	 * The state last applied; a pending delayed change does not update it until it runs.
	 */
	private State mState = State.Idle;
	/**
	 * The delayed change that has not run yet, kept so it can be cancelled.
	 */
	private Runnable mPendingState;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LoadingFooter(Context context) {
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mView = new FrameLayout(context);
		// AbsListView params, as used by children of a list such as a footer.
		mView.setLayoutParams(new android.widget.AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.HORIZONTAL);
		mContent.setGravity(Gravity.CENTER);
		mContent.setPadding(padding, padding, padding, padding);

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mContent.addView(mProgress);

		mText = new TextView(context);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mText.setTextColor(0xFF999999);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = padding / 2;
		mContent.addView(mText, lp);

		mView.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Starts hidden.
		applyState(State.Idle);
	}

	public View getView() {
		return mView;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		// Cancelling first keeps an earlier delayed call from overwriting this state later.
		cancelPending();
		applyState(state);
	}

	/**
	 * delay 毫秒后切换到 state
	 */
	public void setState(final State state, long delay) {
		// Example: setState(TheEnd, 500) followed by setState(Loading, 500) leaves only the
		// Loading change pending.
		cancelPending();
		mPendingState = new Runnable() {
			@Override
			public void run() {
				// Cleared before applying, so cancelPending no longer sees a change that has
				// already run.
				mPendingState = null;
				applyState(state);
			}
		};
		mHandler.postDelayed(mPendingState, delay);
	}

	private void cancelPending() {
		if (mPendingState != null) {
			mHandler.removeCallbacks(mPendingState);
			mPendingState = null;
		}
	}

	private void applyState(State state) {
		mState = state;
		switch (state) {
		case Loading:
			mContent.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText(R.string.loading);
			break;
		case TheEnd:
			mContent.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mText.setText(R.string.ec_emp_detail_scroll_end);
			break;
		// Idle hides only the content; the outer frame stays in the list.
		default:
			mContent.setVisibility(View.GONE);
			break;
		}
	}
}
