/*
 * Requests the enterprise's public account list from the public list action. getParams sends no
 * parameters and returns an empty array.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取企业的全部公众号，并标明用户是否已订阅
 */
public class PublicAccountListRequest extends Request {

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/public/list.action");
	}

	@Override
	public Pair[] getParams() {
		return new Pair[0];
	}
}
