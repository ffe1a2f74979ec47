/*
 * Exception for failed server requests or unparsable replies, built on AbsException, which keeps
 * the message and status code.
 */
package com.melvenix.android.exception;

import com.melvenix.android.network.exception.AbsException;

/**
 * Melvenix(微博)服务器请求失败或其返回的数据解析失败时的异常。
 * HttpClientKDPacket的请求失败时回调的就是它，故可由AbsException转换而来。
 */
@SuppressWarnings("serial")
public class WeiboException extends AbsException {

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(String msg, int statusCode) {
		super(msg, statusCode);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}

	public WeiboException(String msg, Exception cause) {
		super(msg);
		// The parent constructor used here takes only the message, so the cause is attached
		// afterwards.
		initCause(cause);
	}

	/** HTTP状态码，没有时为AbsException.UNKNOWN_STATUS */
	public int getCode() {
		return getStatusCode();
	}
}
