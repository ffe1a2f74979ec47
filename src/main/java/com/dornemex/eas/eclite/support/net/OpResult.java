/*
 * Immutable validation outcome made of a flag and an optional message, with a shared OK instance
 * whose message is null.
 */
package com.dornemex.eas.eclite.support.net;

/**
 * 响应消息的校验结果
 */
public class OpResult {

	/** 校验通过 */
	public static final OpResult OK = new OpResult(true, null);

	private final boolean ok;
	private final String msg;

	public OpResult(boolean ok, String msg) {
		this.ok = ok;
		this.msg = msg;
	}

	public boolean isOk() {
		return ok;
	}

	public String getMsg() {
		return msg;
	}
}
