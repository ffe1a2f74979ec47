/*
 * Type-1 form request that sends orgId and an int partnerType, both read when getParams runs.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 取网络组织架构（或合作伙伴组织，partnerType为1）的一个部门，orgId为空时取根部门
 */
public class NetworkOrgTreeInfoRequest extends Request {
	private String orgId;
	private int partnerType;

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setPartenerType(int partnerType) {
		this.partnerType = partnerType;
	}

	@Override
	public Pair[] getParams() {
		// partnerType is always sent and is 0 when it was never set.
		return Pair.p("orgId", orgId).p("partnerType", partnerType).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/networkOrgTreeInfo.action");
	}
}
