/*
 * Separates a task from how its loading state is shown. The built-in default shows a modal
 * progress dialog on start and dismisses it on finish.
 */
package com.dornemex.eas.eclite.ui.async;

import android.app.Activity;
import android.app.ProgressDialog;

import com.melvenix.client.R;

/**
 * 异步任务执行期间的加载提示，在主线程调用
 */
public abstract class LoadingCallback {

	/** 任务开始 */
	public abstract void onLoadingStart();

	/** 任务结束或取消 */
	public abstract void onLoadingFinish();

	/**
	 * 默认的加载提示：不可取消的“请稍候”进度框
	 */
	public static class DefaultLoadingCallback extends LoadingCallback {
		private final Activity mActivity;
		private ProgressDialog mDialog;

		public DefaultLoadingCallback(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void onLoadingStart() {
			// A finishing activity gets no dialog, so mDialog stays null and finish has nothing to
			// close.
			if (mActivity.isFinishing()) {
				return;
			}
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage(mActivity.getString(R.string.please_wait));
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		public void onLoadingFinish() {
			// Dismisses only while the dialog is showing and the activity is not finishing. The
			// reference is always dropped, so the next start makes a fresh dialog.
			if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
