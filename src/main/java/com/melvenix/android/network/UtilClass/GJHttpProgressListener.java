package com.melvenix.android.network.UtilClass;

import com.melvenix.android.network.base.GJHttpBasePacket;

/**
 * HTTP请求收发数据的进度监听，在主线程回调
 */
public interface GJHttpProgressListener {

	/**
	 * @param id
	 *            请求Id
	 * @param object
	 *            附加对象
	 * @param packet
	 *            请求包
	 * @param hasPass
	 *            已传输字节数
	 * @param sum
	 *            总字节数，未知时小于等于0
	 */
	void transferred(int id, Object object, GJHttpBasePacket packet, long hasPass, long sum);
}
