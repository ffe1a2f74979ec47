/*
 * Sends the public eid field as its only parameter, with type 2 and action "company/adminOpenIds".
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 企业（eid）管理员的 openId，答复见 GetAdminOpenIdResponse
 */
public class GetAdminOpenIdRequest extends Request {
	public String eid;

	@Override
	public Pair[] getParams() {
		return Pair.p("eid", eid).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "company/adminOpenIds");
	}
}
