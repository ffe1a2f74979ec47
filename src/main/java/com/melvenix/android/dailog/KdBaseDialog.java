/*
 * Base for dialogs that slide up from the bottom and span the screen width. onCreate removes the
 * title and makes a touch outside cancel the dialog. onStart runs on every show and sets a
 * transparent background, bottom gravity, the dialog_bottom animation and a full-width layout.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.melvenix.client.R;

/**
 * 从屏幕底部弹出、占满宽度的对话框基类。子类在 onCreate 中 setContentView。
 */
public abstract class KdBaseDialog extends Dialog {

	protected Context mContext;

	public KdBaseDialog(Context context) {
		this(context, R.style.MyDialogStyle);
	}

	public KdBaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
	}

	/**
	 * Unlike the other two constructors, this one applies no MyDialogStyle theme.
	 */
	public KdBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getWindow() != null) {
			// The title feature has to be requested before any content is set; this holds because
			// subclasses call super.onCreate before setContentView.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 浮动窗口在 setContentView 时被设为 wrap_content，这里改为底部占满宽度
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(android.R.color.transparent);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialog_bottom);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
}
