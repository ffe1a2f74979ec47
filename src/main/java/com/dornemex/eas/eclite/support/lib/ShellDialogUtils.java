/*
 * Wraps DialogFactory to show the sign-in flow's dialogs: a plain alert with one confirm button, a
 * forced-upgrade notice, and a device-authorisation request that hands the typed text to a
 * callback.
 */
package com.dornemex.eas.eclite.support.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dailog.MyDialogBtnNormal;
import com.melvenix.client.R;

/**
 * 登录/授权流程（壳层）使用的提示对话框。
 */
public class ShellDialogUtils {

	/** 设备授权申请：用户填写的申请说明 */
	public interface InputCallBack {
		void inputEditText(String txt);
	}

	/** 只有确定按钮的提示 */
	public static AlertDialog alert(Activity activity, String message) {
		return alert(activity, message, null);
	}

	/** 只有确定按钮的提示，点击确定后回调 */
	public static AlertDialog alert(Activity activity, String message, DialogInterface.OnClickListener okListener) {
		// Passes true as the last argument, where showVersionLimitDialog, described as not
		// cancelable, passes false.
		return DialogFactory.showAlert(activity, activity.getString(R.string.custom_dialog_alert_title), message,
				activity.getString(R.string.custom_dialog_alert_btn_confirm), okListener, null, null, null, null,
				true);
	}

	/**
	 * 客户端版本过低，必须升级：不可取消，点击升级后回调
	 */
	public static AlertDialog showVersionLimitDialog(Activity activity, String message,
			DialogInterface.OnClickListener updateListener) {
		if (message == null || message.trim().length() == 0) {
			// A null or whitespace-only message falls back to the default strong upgrade advice.
			message = activity.getString(R.string.main_start_check_version_advice_strongly);
		}
		return DialogFactory.showAlert(activity, activity.getString(R.string.custom_dialog_alert_title), message,
				activity.getString(R.string.custom_dialog_alert_btn_confirm), updateListener, null, null, null, null,
				false);
	}

	/**
	 * 本设备未授权：输入申请说明后提交设备授权申请
	 */
	public static MyDialogBtnNormal showDeviceApplyInputDialog(Activity activity, final InputCallBack callBack) {
		MyDialogBtnNormal dialog = DialogFactory.showMyDialogNormal(activity,
				activity.getString(R.string.custom_dialog_device_popedom_msg), "",
				activity.getString(R.string.custom_dialog_reg_device_negative), null,
				activity.getString(R.string.custom_dialog_reg_device_positive),
				new MyDialogBase.onBtnClickListener() {
					@Override
					public void onBtnClick(View v) {
						if (callBack != null) {
							// The typed reason arrives on the clicked button's tag; a null tag is
							// reported as an empty string, and a null callBack drops it.
							callBack.inputEditText(v.getTag() == null ? "" : v.getTag().toString());
						}
					}
				}, false, false, true);
		if (dialog.getEditText() != null) {
			// The hint is set only when the dialog actually has an edit field.
			dialog.getEditText().setHint(R.string.custom_dialog_device_popedom_memo);
		}
		return dialog;
	}
}
