/*
 * Request for the enterprise's default light apps. It sends mID and userName with type 2 and
 * action "app/default".
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 企业为所有人默认配置的轻应用，答复见 DefaultLightAppResponse
 */
public class DefaultLightAppRequest extends Request {
	private String mID;
	private String userName;

	@Override
	public Pair[] getParams() {
		return Pair.p("mID", mID).p("userName", userName).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "app/default");
	}

	public void setMID(String mID) {
		this.mID = mID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
