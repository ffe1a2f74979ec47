/*
 * Sends the account id and the subscribe flag to the subscribe action. data stays 0 if setData is
 * never called.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 订阅（data 为 1）或取消订阅（data 为 0）公众号
 */
public class SubscribePublicAccountRequest extends Request {

	private String id;
	private int data;

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/public/subscribe.action");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("id", id).p("data", data).get();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setData(int data) {
		this.data = data;
	}
}
