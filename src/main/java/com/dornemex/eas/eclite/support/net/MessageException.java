/*
 * Checked exception that carries only a message text.
 */
package com.dornemex.eas.eclite.support.net;

/**
 * 响应消息有误(如请求已失败)时解码抛出
 */
@SuppressWarnings("serial")
public class MessageException extends Exception {

	public MessageException(String msg) {
		super(msg);
	}
}
