/*
 * Callback for raw byte counts, fired on the thread doing the transfer.
 */
package com.melvenix.android.network.UtilClass;

/**
 * 数据传输进度监听，在传输线程回调
 */
public interface GJProgressListener {

	void transferred(long hasPass, long sum);
}
