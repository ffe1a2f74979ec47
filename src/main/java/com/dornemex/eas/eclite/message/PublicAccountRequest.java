/*
 * Requests one public account's details by the id fixed at construction, sent as the only
 * parameter, publicId, to the getPublicAccount action with type 1.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 取一个公共号的详情，含当前用户是否为其管理者
 */
public class PublicAccountRequest extends Request {

	private final String publicId;

	public PublicAccountRequest(String publicId) {
		super();
		this.publicId = publicId;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/public/getPublicAccount.action");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("publicId", publicId).get();
	}
}
