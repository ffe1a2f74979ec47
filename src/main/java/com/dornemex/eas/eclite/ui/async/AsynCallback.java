package com.dornemex.eas.eclite.ui.async;

/**
 * 异步请求的回调，均在主线程执行
 */
public abstract class AsynCallback<T> {

	/** 请求开始前 */
	public void onStart(T result) {
	}

	/** 请求结束后的结果 */
	public abstract void callback(T result);

	/** callback之后(即使callback抛出异常) */
	public void onFinish(T result) {
	}
}
