/*
 * Builds the request for one colleague's details: the person id given to setPersonId is the only
 * parameter, sent to the personInfo action with type 1.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 取同事的详细信息（联系方式、部门职务）
 */
public class PersonInfoRequest extends Request {
	private String personId;

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("personId", personId).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/personInfo.action");
	}
}
