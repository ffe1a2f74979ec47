/*
 * Runs tasks on AsyncTask's shared thread pool, so several may run at once rather than one by one.
 */
package com.melvenix.android.util;

import android.os.AsyncTask;

/**
 * AsyncTask 在线程池上并行执行（不排在默认的串行队列后面）
 */
public class AsyncTaskUtils {

	@SafeVarargs
	public static <Params> void executeAsyncTask(AsyncTask<Params, ?, ?> task, Params... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
