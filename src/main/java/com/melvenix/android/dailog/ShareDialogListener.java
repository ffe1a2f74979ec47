/*
 * Callbacks that BaseShareDialog fires on confirm, cancel and dismissal.
 */
package com.melvenix.android.dailog;

/**
 * 分享预览对话框的按钮与关闭回调
 */
public interface ShareDialogListener {

	void onOkClick();

	void onCancelClick();

	void onDismissListener();
}
