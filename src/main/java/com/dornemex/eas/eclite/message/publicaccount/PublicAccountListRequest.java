package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * All public accounts of the company, with whether the user subscribes to them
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
