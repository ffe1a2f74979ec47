/*
 * Runs GJBaseTaskPacket tasks on a caller-supplied ExecutorService through AsyncTaskCompat, keyed
 * by ids taken from the same counter as HTTP requests. putHttpEngine registers a task in
 * mRunningTasks before starting it, and a finished or cancelled task removes its own entry. The
 * map therefore holds only tasks that have not yet ended. A doTask failure is returned as an
 * AbsException so the outcome reaches the main thread through onSuccess or onFail. A cancelled
 * task gets only onCancelled, which just forgets the id.
 */
package com.melvenix.android.localTask;

import android.content.Context;

import com.luciofm.asynctaskcompat.AsyncTaskCompat;
import com.melvenix.android.network.GJHttpEngineManager;
import com.melvenix.android.network.exception.AbsException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 本地任务管理器：在自己的线程池中执行GJBaseTaskPacket，结果在主线程回调。
 * 被取消的任务不再回调。
 */
public class GJTaskManager {

	private final ExecutorService mExecutorService;

	/**
	 * Guarded by its own monitor because entries are added on the calling thread and removed from
	 * cancelById and from the completion hooks.
	 */
	private final Map<Integer, TaskEngine<?>> mRunningTasks = new HashMap<Integer, TaskEngine<?>>();

	public GJTaskManager(ExecutorService executorService) {
		mExecutorService = executorService;
	}

	/**
	 * 加入一个任务
	 * 
	 * @param context
	 *            传给doTask的Context，可为null
	 * @return 任务Id，可用于取消
	 */
	public <T> int putHttpEngine(GJBaseTaskPacket<T> task, Context context) {
		int id = GJHttpEngineManager.getHttpEngineAtomicID();
		TaskEngine<T> engine = new TaskEngine<T>(id, task, context);
		// Registering before starting execution matters: a task that finishes quickly still finds
		// and removes its own entry instead of leaving a stale one.
		synchronized (mRunningTasks) {
			mRunningTasks.put(id, engine);
		}
		engine.executeOnExecutor(mExecutorService);
		return id;
	}

	/**
	 * 取消任务
	 * 
	 * @return 是否取消了一个未结束的任务
	 */
	public boolean cancelById(int id, boolean mayInterruptIfRunning) {
		TaskEngine<?> engine;
		synchronized (mRunningTasks) {
			// Removing first means a second cancelById with the same id returns false, and
			// onCancelled's own removal becomes a no-op.
			engine = mRunningTasks.remove(id);
		}
		return engine != null && engine.cancel(mayInterruptIfRunning);
	}

	private void onTaskFinish(int id) {
		synchronized (mRunningTasks) {
			mRunningTasks.remove(id);
		}
	}

	private class TaskEngine<T> extends AsyncTaskCompat<Void, Void, AbsException> {
		private final int mId;
		private final GJBaseTaskPacket<T> mTask;
		private final Context mContext;

		TaskEngine(int id, GJBaseTaskPacket<T> task, Context context) {
			mId = id;
			mTask = task;
			mContext = context;
		}

		@Override
		protected AbsException doInBackground(Void... params) {
			try {
				mTask.doTask(mTask.getData(), mContext);
				return null;
			} catch (AbsException e) {
				// Returning the exception instead of throwing it carries the failure to
				// onPostExecute. Any other Exception is wrapped, so onFail always receives an
				// AbsException.
				return e;
			} catch (Exception e) {
				return new AbsException(e);
			}
		}

		@Override
		protected void onPostExecute(AbsException exception) {
			// The entry is dropped before the callbacks run, so cancelById for this id from inside
			// onSuccess or onFail returns false.
			onTaskFinish(mId);
			if (exception == null) {
				mTask.onSuccess(mId, mTask.getData());
			} else {
				mTask.onFail(mId, mTask.getData(), exception);
			}
		}

		@Override
		protected void onCancelled() {
			onTaskFinish(mId);
		}
	}
}
