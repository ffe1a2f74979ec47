/*
 * Holds one otto Bus for the whole app; postOnMain lets any thread deliver events on the main
 * thread.
 */
package com.melvenix.android.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * 全局唯一的 otto 事件总线（在主线程上投递）
 */
public class BusProvider {

	private static final Bus BUS = new Bus();
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	public static Bus getInstance() {
		return BUS;
	}

	public static void register(Object subscriber) {
		BUS.register(subscriber);
	}

	public static void unregister(Object subscriber) {
		BUS.unregister(subscriber);
	}

	public static void post(Object event) {
		BUS.post(event);
	}

	/** 任意线程调用，切到主线程投递 */
	public static void postOnMain(final Object event) {
		// Posts right away when already on the main thread; other threads hand the event to a
		// main-looper handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			BUS.post(event);
		} else {
			MAIN_HANDLER.post(new Runnable() {
				@Override
				public void run() {
					BUS.post(event);
				}
			});
		}
	}
}
