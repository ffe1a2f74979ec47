/*
 * Defines one unit of background work with a fixed data value. GJTaskManager runs doTask off the
 * main thread with getData(), then passes the same value and the task id to onSuccess or onFail.
 */
package com.melvenix.android.localTask;

import android.content.Context;

import com.melvenix.android.network.exception.AbsException;

/**
 * 本地后台任务：doTask在后台线程执行，onSuccess/onFail在主线程回调
 * 
 * @param <T>
 *            任务的数据，原样传给各回调
 */
public abstract class GJBaseTaskPacket<T> {

	private final T mData;

	public GJBaseTaskPacket(T data) {
		mData = data;
	}

	public T getData() {
		return mData;
	}

	/** 在后台线程执行任务，抛出异常则回调onFail */
	public abstract void doTask(T data, Context context) throws AbsException;

	public abstract void onSuccess(int id, T data);

	/**
	 * Also receives failures from doTask that were not AbsException, because the manager wraps any
	 * other Exception before calling this.
	 */
	public abstract void onFail(int id, T data, AbsException exception);
}
