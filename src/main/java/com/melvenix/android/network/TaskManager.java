/*
 * Runs TaskRunnable work through two GJTaskManagers: a five-thread pool for concurrent tasks, and
 * a single-thread executor so serial tasks run one at a time in submission order. Each runnable is
 * wrapped in a GJBaseTaskPacket whose doTask calls run. Its callbacks forward to success or fail
 * on the main thread. The task id is not passed on to the runnable.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.localTask.GJTaskManager;
import com.melvenix.android.network.exception.AbsException;

import java.util.concurrent.Executors;

/**
 * 后台任务入口：任务在后台线程执行，结果在主线程回调
 */
public class TaskManager {

	/** 并发任务的线程数 */
	private static final int CONCURRENT_THREADS = 5;

	/**
	 * 一个后台任务
	 */
	public interface TaskRunnable<T> {
		/** 在后台线程执行 */
		void run(T data) throws AbsException;

		/** run正常结束后在主线程回调 */
		void success(T data);

		/** run抛出异常后在主线程回调 */
		void fail(T data, AbsException exception);
	}

	private static TaskManager sInstance;

	private final GJTaskManager mConcurrentEngineManager;

	private final GJTaskManager mSerialEngineManager;

	private TaskManager() {
		mConcurrentEngineManager = new GJTaskManager(Executors.newFixedThreadPool(CONCURRENT_THREADS));
		// A single thread means each serial task starts only after the previous one has finished
		// its run.
		mSerialEngineManager = new GJTaskManager(Executors.newSingleThreadExecutor());
	}

	public static synchronized TaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new TaskManager();
		}
		return sInstance;
	}

	/** 并发执行的任务管理器 */
	public GJTaskManager getConcurrentEngineManager() {
		return mConcurrentEngineManager;
	}

	/**
	 * 与其他任务并发执行
	 * 
	 * @return 任务Id，可用getConcurrentEngineManager().cancelById取消
	 */
	public static <T> int runInConcurrentTaskManager(T data, TaskRunnable<T> runnable) {
		// The Context is null because TaskRunnable.run takes none.
		return getInstance().mConcurrentEngineManager.putHttpEngine(toTaskPacket(data, runnable), null);
	}

	/**
	 * 按加入顺序逐个执行
	 * 
	 * @return 任务Id
	 */
	public static <T> int runInSerialTaskManager(T data, TaskRunnable<T> runnable) {
		return getInstance().mSerialEngineManager.putHttpEngine(toTaskPacket(data, runnable), null);
	}

	private static <T> GJBaseTaskPacket<T> toTaskPacket(T data, final TaskRunnable<T> runnable) {
		return new GJBaseTaskPacket<T>(data) {
			@Override
			public void doTask(T data, Context context) throws AbsException {
				// Unchecked exceptions thrown by run are wrapped into AbsException by
				// GJTaskManager and also arrive at fail.
				runnable.run(data);
			}

			@Override
			public void onSuccess(int id, T data) {
				runnable.success(data);
			}

			@Override
			public void onFail(int id, T data, AbsException exception) {
				runnable.fail(data, exception);
			}
		};
	}
}
