package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 按人员 id 取人员资料，返回见 {@link PersonsByIdsResponse}
 */
public class PersonsByIdsRequest extends Request {

	/** 人员 id 的 JSON 数组文本 */
	public String ids;

	@Override
	public void genMetaData() {
		// Sent with type 1 and an ecLite convers action, like the requests outside the openserver
		// package.
		setTypeAndAction(1, "ecLite/convers/getPersonsByIds.action");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("ids", ids).get();
	}
}
