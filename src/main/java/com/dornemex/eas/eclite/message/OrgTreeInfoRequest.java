/*
 * Type-1 form request with a single orgId pair, taken from the field when getParams runs, so
 * setOrgId must come before sending.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 取本地组织架构的一个部门（orgId为空时取根部门）：下级部门及部门人员
 */
public class OrgTreeInfoRequest extends Request {
	private String orgId;

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("orgId", orgId).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/orgTreeInfo.action");
	}
}
