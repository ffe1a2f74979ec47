package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * The persons (superiors) the current user's photo signs are reported to
 */
public class MobileSignGetMajorPersonRequest extends Request {

	/** eid of the company */
	public String networkId;
	/** weibo user id of the current user */
	public String userId;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/attendance/getmajorperson");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("networkId", networkId).p("userId", userId).get();
	}
}
