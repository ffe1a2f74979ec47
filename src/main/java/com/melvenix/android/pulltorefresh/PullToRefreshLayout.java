/*
 * Swipe-to-refresh container that adds setRefreshComplete, which calls setRefreshing(false) to
 * hide the indicator once loading ends. Both constructors only pass through to SwipeRefreshLayout.
 */
package com.melvenix.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新容器：下拉时回调 OnRefreshListener.onRefresh()，数据加载完后调用 {@link #setRefreshComplete()}。
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 结束刷新状态 */
	public void setRefreshComplete() {
		setRefreshing(false);
	}
}
