/*
 * Name search in the app center. It sends mID, userName and keyword as stored by the setters, with
 * type 2 and action "app/search"; nothing is sent until getParams reads the fields.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 按名称搜索应用中心的应用，答复见 AppSearchResponse
 */
public class AppSearchRequest extends Request {
	private String mID;
	private String userName;
	private String keyword;

	@Override
	public Pair[] getParams() {
		return Pair.p("mID", mID).p("userName", userName).p("keyword", keyword).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "app/search");
	}

	public void setMID(String mID) {
		this.mID = mID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
