/*
 * Request that sends one groupId parameter to the person-authority action with type 1; set groupId
 * before getParams builds the pairs.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 公众号部分权限的判断
 */
public class GetPersonAuthorityRequest extends Request {
	private String groupId;
	
	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/getPersonAuthority.action");
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
}
