package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * The groups of a public account changed since lastUpdateTime (answer: publicaccount.GroupListResponse).
 */
public class GroupListRequest extends Request {
	private String publicId;
	private String lastUpdateTime;

	@Override
	public Pair[] getParams() {
		return Pair.p("publicId", publicId).p("lastUpdateTime", lastUpdateTime).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/public/groupList.action");
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
