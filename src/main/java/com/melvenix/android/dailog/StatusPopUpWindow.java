/*
 * Drop-down menu of icon-and-title items shown below an anchor view. mItems is the single list
 * behind the ListView's adapter. setItem refills it and installs a fresh StatusPopUpAdapter, and
 * clearItem empties it and refreshes the current adapter. A row click hands the item at that
 * position to the listener. showwindow toggles the popup open and closed.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvenix.android.ui.adapter.StatusPopUpAdapter;
import com.melvenix.android.ui.baseview.impl.StatusPopWindowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右上角弹出的菜单：每项一个图标和标题，点击后回调 listener。
 */
public class StatusPopUpWindow extends PopupWindow {

	public interface StatusPopUpWindowItemClickListener<T> {
		void onitemclick(T item);
	}

	private final ListView mListView;
	private final ArrayList<StatusPopWindowItem> mItems = new ArrayList<StatusPopWindowItem>();
	private StatusPopUpWindowItemClickListener<StatusPopWindowItem> mListener;

	public StatusPopUpWindow(Context context) {
		super(context);
		mListView = new ListView(context);
		mListView.setBackgroundColor(0xFFFFFFFF);
		mListView.setAdapter(new StatusPopUpAdapter(context, mItems));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onitemclick(mItems.get(position));
				}
			}
		});
		setContentView(mListView);
		// Width is fixed at 160 dp, for example 320 px at density 2.0.
		setWidth((int) (160 * context.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is focusable and outside-touchable, together with the background set below, so
		// a touch outside it dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public ListView getListView() {
		return mListView;
	}

	public void setItem(Context context, List<StatusPopWindowItem> items,
			StatusPopUpWindowItemClickListener<StatusPopWindowItem> listener) {
		mItems.clear();
		mItems.addAll(items);
		mListener = listener;
		mListView.setAdapter(new StatusPopUpAdapter(context, mItems));
	}

	public void clearItem() {
		mItems.clear();
		mListener = null;
		((StatusPopUpAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}

	/** 在 anchor 下方右对齐弹出 */
	public void showwindow(View anchor) {
		// A second call while the popup is open closes it instead of reopening it.
		if (isShowing()) {
			dismiss();
			return;
		}
		// The x offset right-aligns the popup with the anchor: a 100 px anchor and a 320 px popup
		// give an offset of -220.
		showAsDropDown(anchor, anchor.getWidth() - getWidth(), 0);
	}
}
