/*
 * Builds dialogs in two families. The showAlert overloads fill in defaults and all lead to the
 * ten-argument version, which builds a system AlertDialog and shows it. The MyDialogBtnNormal
 * methods construct that dialog and pass texts and listeners to its setters. Both families check
 * whether the activity is null or finishing. In that case showAlert returns null, while the
 * MyDialogBtnNormal methods return the dialog they already constructed, without texts or listeners
 * set.
 */
package com.dornemex.eas.eclite.support.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dailog.MyDialogBtnNormal;
import com.melvenix.client.R;

/**
 * 常用对话框：系统 AlertDialog / ProgressDialog，以及应用样式的 MyDialogBtnNormal（一到三个按钮）。
 * 按钮文字为空时不显示该按钮；界面正在关闭时不显示。
 */
public class DialogFactory {

	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	/** 创建（不显示）带提示文字的进度对话框 */
	public static ProgressDialog getProgressDlg(Context context, String message) {
		// Indeterminate spinner. Tapping outside does not dismiss it, but cancelable keeps its
		// default, so back can still cancel it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** 确定/取消提示框 */
	public static AlertDialog showAlert(Activity activity, String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// Passes a null title, so the ten-argument version skips setTitle.
		return showAlert(activity, null, message, okListener, cancelListener);
	}

	/** 带标题的确定/取消提示框 */
	public static AlertDialog showAlert(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// Button texts come from the sure and cancel string resources. There is no key or cancel
		// listener, and the dialog stays cancelable.
		return showAlert(activity, title, message, activity.getString(R.string.sure), okListener,
				activity.getString(R.string.cancel), cancelListener, null, null, true);
	}

	public static AlertDialog showAlert(Activity activity, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnKeyListener keyListener) {
		// Adds a key listener but no cancel listener; cancelable true.
		return showAlert(activity, title, message, positiveText, positiveListener, negativeText, negativeListener,
				keyListener, null, true);
	}

	public static AlertDialog showAlert(Activity activity, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnKeyListener keyListener,
			DialogInterface.OnCancelListener cancelListener) {
		// Adds both listeners; cancelable true.
		return showAlert(activity, title, message, positiveText, positiveListener, negativeText, negativeListener,
				keyListener, cancelListener, true);
	}

	/**
	 * 系统提示框：第一个按钮为确定（positive），第二个为取消（negative）
	 */
	public static AlertDialog showAlert(Activity activity, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnKeyListener keyListener,
			DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
		// Returns null without showing anything when the activity is gone, so every showAlert
		// caller must handle a null result.
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		AlertDialog.Builder builder = getAlertDialogBuilder(activity);
		// A null or empty title leaves the dialog without a title row.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// Empty text hides that button. For example, positiveText "" with a non-empty negativeText
		// gives a single negative button.
		if (!TextUtils.isEmpty(positiveText)) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (!TextUtils.isEmpty(negativeText)) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		if (keyListener != null) {
			builder.setOnKeyListener(keyListener);
		}
		if (cancelListener != null) {
			builder.setOnCancelListener(cancelListener);
		}
		builder.setCancelable(cancelable);
		// show() creates the dialog, shows it and returns it.
		return builder.show();
	}

	/** 单按钮对话框 */
	public static MyDialogBtnNormal showMyDialog1Btn(Activity activity, String title, String message, String btnText,
			MyDialogBase.onBtnClickListener listener) {
		// Only the right slot is filled; the left and center texts and listeners are null.
		return showMyDialog3Btn(activity, title, message, null, null, null, null, btnText, listener);
	}

	/** 左右两个按钮的对话框 */
	public static MyDialogBtnNormal showMyDialog2Btn(Activity activity, String title, String message, String leftText,
			MyDialogBase.onBtnClickListener leftListener, String rightText,
			MyDialogBase.onBtnClickListener rightListener) {
		// The center slot is left null, giving left and right buttons only.
		return showMyDialog3Btn(activity, title, message, leftText, leftListener, null, null, rightText,
				rightListener);
	}

	/** 左、中、右三个按钮的对话框 */
	public static MyDialogBtnNormal showMyDialog3Btn(Activity activity, String title, String message,
			String leftText, MyDialogBase.onBtnClickListener leftListener, String centerText,
			MyDialogBase.onBtnClickListener centerListener, String rightText,
			MyDialogBase.onBtnClickListener rightListener) {
		// Constructed before the activity check, so even an early return hands back this object.
		MyDialogBtnNormal dialog = new MyDialogBtnNormal(activity);
		if (activity == null || activity.isFinishing()) {
			return dialog;
		}
		dialog.setMyDialogBtn(title, message, leftText, leftListener, centerText, centerListener, rightText,
				rightListener);
		return dialog;
	}

	public static MyDialogBtnNormal showMyDialogNormal(Activity activity, String title, String message,
			String leftText, MyDialogBase.onBtnClickListener leftListener, String rightText,
			MyDialogBase.onBtnClickListener rightListener, boolean cancelable, boolean canceledOnTouchOutside) {
		// Delegates with showEditText false, so the message is shown as plain text.
		return showMyDialogNormal(activity, title, message, leftText, leftListener, rightText, rightListener,
				cancelable, canceledOnTouchOutside, false);
	}

	/**
	 * 左右两个按钮的对话框
	 *
	 * @param showEditText 内容显示在输入框中供修改，右按钮回调时 View 的 tag 为输入的文字
	 */
	public static MyDialogBtnNormal showMyDialogNormal(Activity activity, String title, String message,
			String leftText, MyDialogBase.onBtnClickListener leftListener, String rightText,
			MyDialogBase.onBtnClickListener rightListener, boolean cancelable, boolean canceledOnTouchOutside,
			boolean showEditText) {
		MyDialogBtnNormal dialog = new MyDialogBtnNormal(activity);
		// These three settings are applied before the activity check, so they hold even on the
		// early return.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setIsShowEditText(showEditText);
		if (activity == null || activity.isFinishing()) {
			return dialog;
		}
		dialog.setMyDialogBtnNormal(title, message, leftText, leftListener, rightText, rightListener);
		return dialog;
	}
}
