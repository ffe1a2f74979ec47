/*
 * Bottom-sheet menu built on KdBaseDialog. Each call to initItems or setItemStrsAndListeners
 * rebuilds the vertical list of text rows and shows the dialog. A row click dismisses the dialog
 * first, then reports either the row's index or the string resource id the row was built from. The
 * layout is created in the constructor and attached in onCreate, so rows can be added before the
 * first show.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的菜单：一列选项，点击后关闭并回调所点的位置（或文字资源 id）。
 */
public class DialogBottom extends KdBaseDialog {

	public interface DialogBottomItemListener {
		void onItemClick(int position);
	}

	public interface DialogBottomItemStrIDsListener {
		void onItemStrClick(int itemStrID);
	}

	private final LinearLayout mItemsLayout;

	public DialogBottom(Context context) {
		super(context);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mItemsLayout.setBackgroundColor(0xFFFFFFFF);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mItemsLayout);
	}

	/** 显示菜单，点击回调选项的位置 */
	public void initItems(ArrayList<String> items, final DialogBottomItemListener listener) {
		mItemsLayout.removeAllViews();
		// A null list leaves the menu empty, but it is still shown.
		for (int i = 0; items != null && i < items.size(); i++) {
			// The index is copied for each row, so each listener reports its own position;
			// dividers are separate children but never shift this number.
			final int position = i;
			addItem(items.get(i), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
		}
		show();
	}

	/** 显示菜单，选项为文字资源 id，点击回调所点选项的资源 id */
	public void setItemStrsAndListeners(List<Integer> itemStrIDs, final DialogBottomItemStrIDsListener listener) {
		mItemsLayout.removeAllViews();
		for (int i = 0; itemStrIDs != null && i < itemStrIDs.size(); i++) {
			final int strID = itemStrIDs.get(i);
			addItem(getContext().getString(strID), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onItemStrClick(strID);
					}
				}
			});
		}
		show();
	}

	private void addItem(String text, View.OnClickListener clickListener) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// A divider is added only before the second and later rows, so n rows get n - 1 one-pixel
		// dividers.
		if (mItemsLayout.getChildCount() > 0) {
			View divider = new View(getContext());
			divider.setBackgroundColor(0xFFE5E5E5);
			mItemsLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		TextView item = new TextView(getContext());
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		item.setTextColor(0xFF333333);
		item.setOnClickListener(clickListener);
		// Rows are 50 dp tall, for example 100 px at density 2.0.
		mItemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (50 * density)));
	}
}
