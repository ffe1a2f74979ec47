/*
 * Asks the open server, with type 3, for the companies of the user identified by the openToken
 * given to setOpenToken, which is the only parameter.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 当前用户所在的企业（工作圈）列表，返回见 {@link EnterpriseListResponse}
 */
public class EnterpriseListRequest extends Request {

	private String openToken;

	public void setOpenToken(String openToken) {
		this.openToken = openToken;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/companies");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("openToken", openToken).get();
	}
}
