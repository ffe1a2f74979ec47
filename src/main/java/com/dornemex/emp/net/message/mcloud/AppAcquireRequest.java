/*
 * Request for the app center's app list. It sends mID, userName and appType as parameters and
 * passes type 2 with action "app/acquire" to setTypeAndAction.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 应用中心的应用列表（appType 0：可添加的全部应用，1：推荐应用），答复见 AppAcquireResponse
 */
public class AppAcquireRequest extends Request {
	private String mID;
	private String userName;
	/**
	 * Stays 0 unless setAppType is called; each setter only stores its value until getParams reads
	 * it.
	 */
	private int appType;

	@Override
	public Pair[] getParams() {
		return Pair.p("mID", mID).p("userName", userName).p("appType", appType).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "app/acquire");
	}

	public void setMID(String mID) {
		this.mID = mID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}
}
