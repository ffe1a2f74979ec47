/*
 * Scrolls a ListView smoothly to a clamped position. When the target is far from the first visible
 * row, it first jumps near the target with setSelection, then posts the smooth scroll so it runs
 * after that jump.
 */
package com.melvenix.android.ui.adapter;

import android.widget.ListView;

/**
 * 列表滚动
 */
public class ListViewUtils {

	private ListViewUtils() {
	}

	/**
	 * 平滑滚动到顶部
	 */
	public static void smoothScrollListViewToPostion(ListView listView) {
		smoothScrollListViewToPostion(listView, 0);
	}

	/**
	 * 平滑滚动到position（超出时到最后一项）；距离较远时先跳到附近再滚动
	 */
	public static void smoothScrollListViewToPostion(final ListView listView, int position) {
		if (listView == null) {
			return;
		}
		int count = listView.getCount();
		if (count == 0) {
			return;
		}
		// Clamps into 0..count-1, e.g. position 50 with 20 rows gives 19.
		final int target = Math.max(0, Math.min(position, count - 1));
		int visible = Math.max(1, listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
		// Far means more than two screens away: with rows 0 to 10 visible (visible 10) and target
		// 100, it jumps to 90 first.
		if (Math.abs(listView.getFirstVisiblePosition() - target) > visible * 2) {
			listView.setSelection(target > listView.getFirstVisiblePosition() ? Math.max(0, target - visible)
					: Math.min(count - 1, target + visible));
		}
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(target);
			}
		});
	}
}
