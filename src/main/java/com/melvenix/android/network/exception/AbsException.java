/*
 * Exception carrying a status code and a user-facing text derived from the raw message. The
 * two-argument constructor looks for an error_code in a JSON body, and for a code of 40000 or more
 * with a known text it replaces msg with that text; the exception-wrapping constructor copies the
 * cause's message unchanged.
 */
package com.melvenix.android.network.exception;

import com.melvenix.android.exception.ExceptionCodeMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求或本地任务失败时回调给调用者的异常。
 * getMessage()保留原始信息(如服务端返回的内容)；msg为给用户看的信息：
 * 服务端返回的错误码在ExceptionCodeMessage中有对应文字时为该文字，否则同getMessage()。
 */
@SuppressWarnings("serial")
public class AbsException extends Exception {

	/** 未知状态码 */
	public static final int UNKNOWN_STATUS = -1;

	/** 服务端错误码(ExceptionCodeMessage中的40000以上的码) */
	private static final int MIN_SERVER_ERROR_CODE = 40000;

	/** 服务端错误内容中错误码的字段名 */
	private static final String KEY_ERROR_CODE = "error_code";

	public String msg;

	/** HTTP状态码或引擎错误码(如GJHttpEngine.HTTP_CANCEL) */
	public int statusCode = UNKNOWN_STATUS;

	public AbsException(String msg) {
		this(msg, UNKNOWN_STATUS);
	}

	public AbsException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
		this.msg = toUserMessage(msg, statusCode);
	}

	public AbsException(Exception e) {
		super(e.getMessage(), e);
		this.msg = e.getMessage();
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** 服务端错误码：内容为带error_code的JSON时取该值，否则状态码本身可能就是错误码 */
	private static String toUserMessage(String msg, int statusCode) {
		int code = statusCode;
		if (msg != null && msg.trim().startsWith("{")) {
			try {
				JSONObject json = new JSONObject(msg.trim());
				if (json.has(KEY_ERROR_CODE)) {
					// For example, msg {"error_code":40001} with status 400 gives code 40001,
					// while a non-numeric error_code falls back to the status code.
					code = json.optInt(KEY_ERROR_CODE, statusCode);
				}
			} catch (JSONException e) {
				// 不是JSON，按原始信息处理
			}
		}
		if (code >= MIN_SERVER_ERROR_CODE) {
			String codeMsg = ExceptionCodeMessage.getCodeMsg(code);
			if (codeMsg != null) {
				return codeMsg;
			}
		}
		return msg;
	}
}
