/*
 * Common front for the HTTP engine managers. The three convenience putHttpEngine overloads fill in
 * the default priority and null progress listeners and cast the callback. They then delegate to
 * the abstract six-argument form that subclasses implement. Subclasses own mExecutorService and
 * mRunningEngineLists and hear from each engine through onRunningFinish when it ends. Request ids
 * come from one process-wide counter that GJTaskManager also draws from, so HTTP requests and
 * local tasks share one id sequence.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HttpEngine管理器的基类：创建GJHttpEngine执行请求包(链)，管理正在执行的请求
 * 
 * @see GJConcurrentHttpEngineManager
 * @see GJSerialHttpEngineManager
 */
public abstract class GJHttpEngineManager {

	/**
	 * 请求执行前对链接中的每个请求包调用，用于统一设置请求包(如OAuth签名者)
	 */
	public interface PacketBuilder {
		void BOPacketBuilder(GJHttpEngineManager manager, GJHttpBasePacket packet, GJHttpEngine engine);
	}

	/**
	 * Starts at 0, so the first id is 1. incrementAndGet keeps ids distinct across threads until
	 * the int wraps past Integer.MAX_VALUE.
	 */
	private static final AtomicInteger sHttpEngineId = new AtomicInteger(0);

	/** 执行请求的线程池 */
	protected ExecutorService mExecutorService;

	/** 正在执行的请求 */
	protected LinkedList<GJHttpEngine> mRunningEngineLists;

	/** 请求包构建器，可为null */
	protected PacketBuilder mBoPacketBuilder;

	/** 有请求失败时是否取消全部请求 */
	protected boolean bCancelIfRequestFail = false;

	/**
	 * 获取新的请求Id(进程内唯一)
	 */
	public static int getHttpEngineAtomicID() {
		return sHttpEngineId.incrementAndGet();
	}

	public int putHttpEngine(GJHttpBasePacket httpObj, Context context,
			GJHttpCallBack<? extends GJHttpBasePacket> response) {
		return putHttpEngine(httpObj, context, response, GJConcurrentHttpEngineManager.GJHTTPTASK_PRIORITY_DEFAULT);
	}

	public int putHttpEngine(GJHttpBasePacket httpObj, Context context,
			GJHttpCallBack<? extends GJHttpBasePacket> response, int priority) {
		// Both progress listeners are null here, so no transfer progress is reported.
		return putHttpEngine(httpObj, context, asPacketCallBack(response), null, null, priority);
	}

	public int putHttpEngine(GJHttpBasePacket httpObj, Context context,
			GJHttpCallBack<? extends GJHttpBasePacket> response, GJHttpProgressListener inProgressListener,
			GJHttpProgressListener outProgressListener) {
		return putHttpEngine(httpObj, context, asPacketCallBack(response), inProgressListener, outProgressListener,
				GJConcurrentHttpEngineManager.GJHTTPTASK_PRIORITY_DEFAULT);
	}

	/**
	 * 回调的类型由调用者按链尾请求包的类型指定，引擎按GJHttpBasePacket回调
	 */
	@SuppressWarnings("unchecked")
	private static GJHttpCallBack<GJHttpBasePacket> asPacketCallBack(GJHttpCallBack<? extends GJHttpBasePacket> response) {
		// Generics are erased, so this cast itself never fails. A callback declared for a
		// different packet type than the chain tail fails only when it uses the packet as that
		// type.
		return (GJHttpCallBack<GJHttpBasePacket>) response;
	}

	/**
	 * 加入一个请求(链)
	 * 
	 * @return 请求Id，可用于取消；失败时为-1
	 */
	public abstract int putHttpEngine(GJHttpBasePacket httpObj, Context context,
			GJHttpCallBack<GJHttpBasePacket> response, GJHttpProgressListener inProgressListener,
			GJHttpProgressListener outProgressListener, int priority);

	public abstract void cancelAll();

	public abstract boolean cancelById(int id, boolean mayInterruptIfRunning);

	public abstract void cancelByContext(Context context, boolean mayInterruptIfRunning);

	public abstract GJHttpEngine getHttpEng(int id);

	/**
	 * 请求执行结束(成功、失败或取消)时由GJHttpEngine通知
	 */
	public abstract void onRunningFinish(GJHttpEngine httpEng, boolean bCancel);

	protected abstract boolean removeFromRunningList(GJHttpEngine httpEngine);

	protected abstract void runTask(GJHttpEngine httpEngine);

	@Override
	protected void finalize() throws Throwable {
		// shutdown lets already submitted work finish but rejects new tasks. It runs only when the
		// manager is garbage-collected.
		if (mExecutorService != null) {
			mExecutorService.shutdown();
		}
		super.finalize();
	}
}
