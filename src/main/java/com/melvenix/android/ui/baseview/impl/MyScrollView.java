/*
 * A ScrollView that calls a registered listener when a downward scroll brings the bottom of its
 * first child into view, for example to load the next page.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知监听者的 ScrollView（用于分页加载）
 */
public class MyScrollView extends ScrollView {

	public interface ScrollListener {
		void onScrollToBottom(View view);
	}

	private ScrollListener mScrollListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMyScrollListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only downward moves, where t is greater than oldt, are checked, so scrolling back up
		// near the bottom does not fire.
		if (mScrollListener == null || getChildCount() == 0 || t <= oldt) {
			return;
		}
		View child = getChildAt(0);
		// Example: with a view height of 800 and a child height of 2000, the listener fires once t
		// reaches 1200.
		if (t + getHeight() >= child.getMeasuredHeight()) {
			mScrollListener.onScrollToBottom(this);
		}
	}
}
