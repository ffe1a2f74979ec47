/*
 * Hooks that run around each request: a false return from before stops the request, and a false
 * return from after stops the caller's callback.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;

/**
 * 拦截NetInterface发出的请求：before在后台线程、请求前调用，after在主线程、回调前调用
 */
public abstract class MessageInterceptor {

	/** 不做任何拦截 */
	public static final MessageInterceptor EMPTRY = new MessageInterceptor() {
		@Override
		public boolean before(Activity ctx, Request req, Response resp) {
			// Always lets the request and the callback proceed.
			return true;
		}

		@Override
		public boolean after(Activity ctx, Request req, Response resp) {
			return true;
		}
	};

	/**
	 * @return 是否继续发出请求
	 */
	public abstract boolean before(Activity ctx, Request req, Response resp);

	/**
	 * @return 是否继续回调调用者
	 */
	public abstract boolean after(Activity ctx, Request req, Response resp);
}
