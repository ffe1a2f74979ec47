/*
 * Base activity that lets the user drag the whole window content right from the left edge to close
 * the screen. In onPostCreate, an inner FrameLayout takes the decor view's first child, wraps it
 * and puts itself back into the decor. A ViewDragHelper then captures only drags that start at the
 * edge, keeps the content between 0 and the layout width, and on release settles it either fully
 * off screen or back to 0. When the content's left edge reaches the full width, the activity
 * finishes with no transition. The class also offers helpers to look up and replace fragments.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * 可从屏幕左边缘向右滑动关闭的界面基类（带标题栏，见 {@link MelveNixFragmentActivity}）。
 */
public abstract class SwipeBackActivity extends MelveNixFragmentActivity {

	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * This value is remembered so that setSwipeBackEnable called before onPostCreate still takes
	 * effect once the layout exists.
	 */
	private boolean mSwipeBackEnable = true;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The layout is built and attached only once per instance.
		if (mSwipeBackLayout == null) {
			mSwipeBackLayout = new SwipeBackLayout(this);
			mSwipeBackLayout.setEnabled(mSwipeBackEnable);
			mSwipeBackLayout.attachToActivity();
		}
	}

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackEnable = enable;
		if (mSwipeBackLayout != null) {
			mSwipeBackLayout.setEnabled(enable);
		}
	}

	/**
	 * 界面向右滑出后关闭
	 */
	public void scrollToFinishActivity() {
		// Width 0 means the layout is not laid out yet, and onViewPositionChanged finishes only
		// when the width is positive, so finish directly instead.
		if (mSwipeBackLayout != null && mSwipeBackLayout.getWidth() > 0) {
			mSwipeBackLayout.scrollToFinish();
		} else {
			finish();
		}
	}

	protected void initListener() {
	}

	public Fragment getFragment(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * 用 newF 替换 replaceLayoutId 容器中的 fragment
	 */
	public void changeFragment(int replaceLayoutId, Fragment orgF, Fragment newF, String newFTag) {
		// Null, identical and finishing cases are skipped; orgF is used only for the identity
		// check.
		if (newF == null || orgF == newF || isFinishing()) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(replaceLayoutId, newF, newFTag);
		// commitAllowingStateLoss does not throw after onSaveInstanceState, but such a change can
		// be lost if state is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 包住窗口内容，跟随从左边缘开始的拖动平移内容，松手时超过三分之一宽度或向右甩动则关闭界面。
	 */
	private static class SwipeBackLayout extends FrameLayout {
		/**
		 * Fraction of the width. On a 1080 px layout, a release with the content's left edge above
		 * 324 finishes the screen.
		 */
		private static final float FINISH_THRESHOLD = 0.3f;

		private final Activity mActivity;
		private final ViewDragHelper mDragHelper;
		private View mContent;
		private int mContentLeft;
		private boolean mFinished;

		SwipeBackLayout(Activity activity) {
			super(activity);
			mActivity = activity;
			mDragHelper = ViewDragHelper.create(this, new DragCallback());
			mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
			// Sets the minimum fling speed to 400 dp per second in pixels; density 3 gives 1200
			// px/s.
			mDragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
		}

		void attachToActivity() {
			ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
			// Everything inside the decor's first child moves together during a drag.
			View decorChild = decor.getChildAt(0);
			if (decorChild == null) {
				return;
			}
			// 内容平移时露出的部分不应透出内容本身的背景
			TypedArray a = mActivity.getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.windowBackground });
			// This is 0 when the theme has no window background, and then no background is set.
			int background = a.getResourceId(0, 0);
			a.recycle();
			if (decorChild.getBackground() == null && background != 0) {
				decorChild.setBackgroundResource(background);
			}
			// The child must leave the decor before it can be added here, because a view has only
			// one parent.
			decor.removeView(decorChild);
			addView(decorChild);
			mContent = decorChild;
			decor.addView(this);
		}

		void scrollToFinish() {
			if (mContent == null) {
				mActivity.finish();
				return;
			}
			// Settling advances frame by frame in computeScroll, and the finish happens in
			// onViewPositionChanged once left reaches the width.
			mDragHelper.smoothSlideViewTo(mContent, getWidth(), 0);
			invalidate();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (!isEnabled() || mContent == null) {
				return false;
			}
			// An ArrayIndexOutOfBoundsException from the helper counts as not intercepting, so the
			// event goes to the children.
			try {
				return mDragHelper.shouldInterceptTouchEvent(ev);
			} catch (ArrayIndexOutOfBoundsException e) {
				return false;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!isEnabled() || mContent == null) {
				return false;
			}
			mDragHelper.processTouchEvent(event);
			// Every event is consumed while enabled so the helper receives the rest of the
			// gesture.
			return true;
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// A layout pass puts the content back at 0; reapplying the last drag offset stops a
			// dragged or settling screen from jumping back.
			if (mContent != null && mContentLeft != 0) {
				mContent.offsetLeftAndRight(mContentLeft - mContent.getLeft());
			}
		}

		@Override
		public void computeScroll() {
			// This is true while a settle is still running, so another frame is requested until it
			// ends.
			if (mDragHelper.continueSettling(true)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}

		private class DragCallback extends ViewDragHelper.Callback {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Capture happens only for the wrapped content, and only when the pointer went
				// down on the left edge.
				return child == mContent && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				// Any positive range marks the view as horizontally draggable, which lets the
				// helper intercept drags that start over child views.
				return 1;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// The position is clamped to [0, width]; for example, left -20 becomes 0.
				return Math.min(getWidth(), Math.max(0, left));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mContentLeft = left;
				// mFinished ensures finish runs once, even if more position callbacks arrive while
				// the view settles at the width.
				if (!mFinished && getWidth() > 0 && left >= getWidth()) {
					mFinished = true;
					mActivity.finish();
					// No exit animation is used, because the content has already slid off screen.
					mActivity.overridePendingTransition(0, 0);
				}
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				int width = getWidth();
				// Any rightward release velocity the helper reports finishes the screen. Otherwise
				// the content must pass 30% of the width: on 1080 px, left 400 is past 324 and
				// finishes, while left 200 slides back.
				boolean finish = xvel > 0 || releasedChild.getLeft() > width * FINISH_THRESHOLD;
				mDragHelper.settleCapturedViewAt(finish ? width : 0, 0);
				invalidate();
			}
		}
	}
}
