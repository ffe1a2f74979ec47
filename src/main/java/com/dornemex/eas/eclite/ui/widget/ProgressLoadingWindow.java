package com.dornemex.eas.eclite.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small centred window with a spinner and a text, shown over a screen while it loads.
 */
public class ProgressLoadingWindow extends PopupWindow {

	public ProgressLoadingWindow(Activity act, String message) {
		super(act);
		LinearLayout content = new LinearLayout(act);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		// 16dp of padding converted to pixels. At density 2.0 this is 32px.
		int pad = (int) (16 * act.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		// Alpha 0xB0 makes the background semi-transparent black.
		content.setBackgroundColor(0xB0000000);
		content.addView(new ProgressBar(act));
		TextView text = new TextView(act);
		text.setTextColor(0xFFFFFFFF);
		text.setText(message);
		content.addView(text);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not focusable, so key events such as Back stay with the activity underneath.
		setFocusable(false);
		setOutsideTouchable(false);
	}

	/** shows the window in the middle of the given view's window */
	public void show(View parent) {
		// A view without a window token is not attached yet, and showAtLocation would fail. In
		// that case nothing is shown.
		if (parent.getWindowToken() != null) {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}
}
