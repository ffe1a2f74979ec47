package com.melvenix.android.network.base;

import com.melvenix.android.network.exception.AbsException;

/**
 * 响应包：处理HTTP请求的结果
 */
public interface GJInpacket {

	/**
	 * 根据失败信息生成回调给调用者的异常
	 * 
	 * @param msg
	 *            错误信息(服务端返回的内容或本地异常描述)
	 * @param statusCode
	 *            HTTP状态码或引擎的错误码
	 */
	AbsException getException(String msg, int statusCode);

	/**
	 * 从toKeyString()得到的字符串恢复请求
	 * 
	 * @return 是否恢复成功
	 */
	boolean restoreKey(String key);
}
