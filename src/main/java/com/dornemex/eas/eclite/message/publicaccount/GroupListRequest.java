/*
 * Requests, from the public groupList action, the groups of one public account that changed after
 * lastUpdateTime. getParams reads both fields at call time, so both setters must run before the
 * request is sent.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取公众号在 lastUpdateTime 之后有变化的群组（返回 publicaccount.GroupListResponse）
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
