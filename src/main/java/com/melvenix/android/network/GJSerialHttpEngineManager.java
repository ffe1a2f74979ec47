/*
 * Runs HTTP engines one at a time on a single-thread executor and tracks the queued and running
 * ones in a linked list, so they can be cancelled by id, by context or all at once. putHttpEngine
 * builds an engine for a packet chain and lets an optional packet builder visit every packet in
 * the chain. runTask then adds the engine to the list before handing it to the executor.
 * onRunningFinish drops a finished engine from the list; when bCancelIfRequestFail is set and the
 * response code is not a success, it cancels everything still queued. Every access to the list in
 * this class locks on the list itself.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.util.GJLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;

public class GJSerialHttpEngineManager extends GJHttpEngineManager {
	public GJSerialHttpEngineManager() {
		super();
		// A pool of one thread makes engines passed to runTask execute one after another, in the
		// order they were submitted.
		mExecutorService = Executors.newFixedThreadPool(1);
		mRunningEngineLists = new LinkedList<GJHttpEngine>();
	}

	/**
	 * 
	 * 方法描述：清除该引擎所有的HTTP请求
	 */
	public void cancelAll() {
		synchronized (mRunningEngineLists) {
			for (int i = 0; i < mRunningEngineLists.size(); i++) {
				// Every engine is asked to cancel and the list is cleared under one lock, so no
				// engine can be added between the two steps and survive the clear.
				mRunningEngineLists.get(i).cancel(true);
			}
			mRunningEngineLists.clear();
		}
	}

	/**
	 * 
	 * 方法描述： 取消一个正在运行的HTTP请求
	 * 
	 * @param Id
	 *            http请求的Id
	 * @return 是否取消成功
	 */
	public boolean cancelById(int Id, boolean mayInterruptIfRunning) {
		boolean bCancel = false;
		// This returns false when no engine with this id is still in the list, for example because
		// it already finished or was cancelled.
		GJHttpEngine httpEng = getHttpEng(Id);
		if (httpEng != null) {
			removeFromRunningList(httpEng);
			bCancel = httpEng.cancel(mayInterruptIfRunning);
		}
		return bCancel;
	}

	/**
	 * 
	 * 方法描述： 取消一个在某个Context环境中HTTP请求
	 * 
	 * @param context
	 *            http请求环境的context
	 */
	public void cancelByContext(Context context, boolean mayInterruptIfRunning) {
		synchronized (mRunningEngineLists) {
			// The loop walks backwards so that remove(i) only shifts entries that were already
			// visited; with three engines, removing index 2 and then index 0 never skips index 1.
			for (int i = mRunningEngineLists.size() - 1; i >= 0; i--) {
				GJHttpEngine httpEng = mRunningEngineLists.get(i);
				// Contexts are matched by hash code, not by reference.
				if (httpEng.getContext().hashCode() == context.hashCode()) {
					httpEng.cancel(mayInterruptIfRunning);
					mRunningEngineLists.remove(i);
				}
			}
		}
	}

	/*
	  * 通知引擎运行结束
	  */
	public void onRunningFinish(GJHttpEngine httpEng,boolean debug) {
		removeFromRunningList(httpEng);
		// Failure is judged by the engine's own isRequestSuccess on its response code, and the
		// remaining engines are cancelled only if bCancelIfRequestFail is also set.
		if(!httpEng.isRequestSuccess(httpEng.getResponseCode())){
			if(bCancelIfRequestFail){
				cancelAll();
			}
		}
	}

	/*
	 * 将引擎从LinkedList中移除
	 */
	protected boolean removeFromRunningList(GJHttpEngine httpEng) {
		// This returns false if the engine was already removed by a cancel call or by cancelAll.
		synchronized (mRunningEngineLists) {
			return mRunningEngineLists.remove(httpEng);
		}

	}

	/**
	 * 
	 * 方法描述： 添加一组HTTP 请求
	 * 
	 * @param context
	 *            http请求环境的context
	 * @param baseHttpBao
	 *            http包的链表,当前引擎会依次执行这些请求
	 * @param response
	 *            网络请求response处理的接口
	 */
	@Override
	public int putHttpEngine(GJHttpBasePacket baseHttpBao, Context context,
			GJHttpCallBack response,
			GJHttpProgressListener inProgressListener,
			GJHttpProgressListener outProgressListener, int priority) {
		// Without a context no engine is created: the callback, if any, gets onFail with id -1,
		// and -1 is returned.
		if (context == null) {
			if (response != null) {
				response.onFail(-1, baseHttpBao,
						new AbsException("context cant not be null!"));
			}
			return -1;
		} else {
			// The id taken from getHttpEngineAtomicID is the one returned to the caller for use
			// with cancelById.
			GJHttpEngine httpEng = new GJHttpEngine(
					getHttpEngineAtomicID(), baseHttpBao, this, context,
					response, inProgressListener, outProgressListener);
			if (mBoPacketBuilder != null) {
				GJHttpBasePacket tempPacket = baseHttpBao;
				// The do-while visits the head packet and then each following packet through
				// getNextBasePacket, so baseHttpBao must not be null when a builder is set.
				do {
					mBoPacketBuilder.BOPacketBuilder(this, tempPacket,
							httpEng);
					tempPacket = tempPacket.getNextBasePacket();
				} while (tempPacket != null);
			}
			runTask(httpEng);
			GJLog.w("GJSerialHttpEngineManager",
					"hashCode:" + context.hashCode() + " class:"
							+ context.getClass().getSimpleName());
			return httpEng.getId();
		}
	}

	/**
	 * 
	 * 方法描述： 开始运行一个http请求
	 * 
	 * @param object
	 *            需要开始的请求
	 */
	protected void runTask(GJHttpEngine object) {
		synchronized (mRunningEngineLists) {
			// The engine is put in the list before it is executed, so by the time it can start
			// running, getHttpEng and the cancel methods can already find it.
			mRunningEngineLists.add(object);
		}
		object.executeOnExecutor(mExecutorService);
	}

	@Override
	protected void finalize() throws Throwable {
		// Any engines still in the list are cancelled when the manager is collected.
		cancelAll();
		super.finalize();
	}

	/**
	 * 
	 * 方法描述： 根据引擎编号获取引擎
	 * 
	 * @param Id
	 *            引擎编号
	 * @return 引擎
	 */
	@Override
	public GJHttpEngine getHttpEng(int Id) {
		// This is a linear scan on the engines' mId field, and it returns null when no listed
		// engine has that id.
		synchronized (mRunningEngineLists) {
			GJHttpEngine httpEng = null;
			for (GJHttpEngine object : mRunningEngineLists) {
				if (object.mId == Id) {
					httpEng = object;
					break;
				}
			}
			return httpEng;
		}
	}
}
