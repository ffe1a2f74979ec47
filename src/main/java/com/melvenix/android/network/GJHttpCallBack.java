/*
 * Receives the result of a request or request chain on the main thread, with the packet typed as
 * the caller declared for the chain's tail.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;

/**
 * HTTP请求结果回调，在主线程执行。请求链时回调的是链尾的请求包
 */
public interface GJHttpCallBack<T extends GJHttpBasePacket> {

	void onSuccess(int id, T packet);

	void onFail(int id, T packet, AbsException exception);
}
