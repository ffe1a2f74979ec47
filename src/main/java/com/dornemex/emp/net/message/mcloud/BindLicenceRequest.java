/*
 * Licence-binding request that sends cust3gNo, userName, deviceId and opToken as stored by the
 * setters, with type 2 and action "bindLicence".
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 许可证策略为开放(LICENCE_OPEN)时，用认证返回的opToken为用户在本设备上占用一个许可证
 */
public class BindLicenceRequest extends Request {

	private String cust3gNo;
	private String userName;
	private String deviceId;
	/**
	 * Set by the caller; the class comment names it as the token from the authentication reply.
	 */
	private String opToken;

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "bindLicence");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("cust3gNo", cust3gNo).p("userName", userName).p("deviceId", deviceId).p("opToken", opToken)
				.get();
	}

	public void setCust3gNo(String cust3gNo) {
		this.cust3gNo = cust3gNo;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setOpToken(String opToken) {
		this.opToken = opToken;
	}
}
