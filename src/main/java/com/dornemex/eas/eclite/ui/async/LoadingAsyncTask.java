/*
 * An AsyncTask that shows an optional loading indicator while it runs. It calls onLoadingStart
 * before the work, and onLoadingFinish after a result or when cancelled.
 */
package com.dornemex.eas.eclite.ui.async;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * 执行期间显示加载提示的AsyncTask；子类重写onPostExecute时须调用super
 */
public abstract class LoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected final Activity mActivity;

	private final LoadingCallback mLoading;

	/**
	 * @param loading
	 *            加载提示，null时不提示
	 */
	public LoadingAsyncTask(Activity activity, LoadingCallback loading) {
		mActivity = activity;
		mLoading = loading;
	}

	@Override
	protected void onPreExecute() {
		if (mLoading != null) {
			mLoading.onLoadingStart();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (mLoading != null) {
			mLoading.onLoadingFinish();
		}
	}

	/**
	 * A cancelled AsyncTask gets this call instead of onPostExecute, so the indicator is closed
	 * here too.
	 */
	@Override
	protected void onCancelled() {
		if (mLoading != null) {
			mLoading.onLoadingFinish();
		}
	}
}
