/*
 * Keeps at most one progress dialog open across the app through a lazily created singleton. Every
 * showLoading overload funnels into the five-argument version, which closes any current dialog
 * before creating the new one. The defaults are back-key cancelable and not cancelable by touching
 * outside.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 全局唯一的等待框：showLoading 显示（替换已显示的），dismissLoading 关闭
 */
public class LoadingDialog {

	private static LoadingDialog instance;
	private ProgressDialog mDialog;

	public static synchronized LoadingDialog getInstance() {
		if (instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}

	public void showLoading(Context context, int msgResId) {
		showLoading(context, context.getString(msgResId));
	}

	public void showLoading(Context context, String msg) {
		showLoading(context, msg, true, false);
	}

	/**
	 * @param cancelable 返回键可取消
	 * @param canceledOnTouchOutside 点击框外可取消
	 */
	public void showLoading(Context context, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
		showLoading(context, msg, cancelable, canceledOnTouchOutside, null);
	}

	public void showLoading(Context context, String msg, boolean cancelable, boolean canceledOnTouchOutside,
			DialogInterface.OnDismissListener dismissListener) {
		// A finishing activity cannot host a new window, so showing is skipped. In that case the
		// existing dialog is also left as it is.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dismissLoading();
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(msg);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		mDialog.setOnDismissListener(dismissListener);
		mDialog.show();
	}

	public void dismissLoading() {
		if (mDialog == null) {
			return;
		}
		ProgressDialog dialog = mDialog;
		// The reference is cleared before dismissing, so a second dismissLoading returns at once.
		// A dismiss that throws because its window is gone still leaves no stale dialog behind.
		mDialog = null;
		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所属窗口已销毁
			}
		}
	}
}
