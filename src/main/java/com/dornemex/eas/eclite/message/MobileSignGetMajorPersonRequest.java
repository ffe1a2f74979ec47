/*
 * Type-3 form request built from two public fields, networkId and userId, which callers assign
 * directly before the request is sent.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取当前用户拍照签到的汇报人（上级）
 */
public class MobileSignGetMajorPersonRequest extends Request {

	/** 企业的eid */
	public String networkId;
	/** 当前用户的微博用户id */
	public String userId;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/attendance/getmajorperson");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("networkId", networkId).p("userId", userId).get();
	}
}
