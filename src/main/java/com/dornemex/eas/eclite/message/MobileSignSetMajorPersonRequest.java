/*
 * Type-3 form request whose five parameters come from public fields set by the caller, and all
 * five are sent each time.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 设置当前用户拍照签到的汇报人（上级）
 */
public class MobileSignSetMajorPersonRequest extends Request {

	public String eid;
	public String orginfoId;
	/** 当前用户的微博用户id */
	public String operateUserId;
	/** 汇报人的微博用户id，以逗号分隔 */
	public String userId = "";
	/** 用户的open token */
	public String token;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/attendance/setmajorperson");
	}

	@Override
	public Pair[] getParams() {
		// userId starts as an empty string, so it is null here only if a caller assigns null.
		return Pair.p("eid", eid).p("orginfoId", orginfoId).p("operateUserId", operateUserId).p("userId", userId)
				.p("token", token).get();
	}
}
