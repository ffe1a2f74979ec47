package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Sets the persons (superiors) the current user's photo signs are reported to
 */
public class MobileSignSetMajorPersonRequest extends Request {

	public String eid;
	public String orginfoId;
	/** weibo user id of the current user */
	public String operateUserId;
	/** comma separated weibo user ids of the persons */
	public String userId = "";
	/** open token of the user */
	public String token;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/attendance/setmajorperson");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("eid", eid).p("orginfoId", orginfoId).p("operateUserId", operateUserId).p("userId", userId)
				.p("token", token).get();
	}
}
