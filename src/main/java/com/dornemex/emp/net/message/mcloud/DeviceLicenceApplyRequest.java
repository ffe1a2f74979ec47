/*
 * Licence application request that sends cust3gNo, userName, deviceId and memo as stored by the
 * setters, with type 2 and action "deviceLicenceApply". It carries the same four fields as
 * AuthRequest but no app client id.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 许可证策略为申请(LICENCE_APPLY)时，提交本设备的使用申请(memo为申请说明)，由企业管理员审批
 */
public class DeviceLicenceApplyRequest extends Request {

	private String cust3gNo;
	private String userName;
	private String deviceId;
	private String memo;

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "deviceLicenceApply");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("cust3gNo", cust3gNo).p("userName", userName).p("deviceId", deviceId).p("memo", memo).get();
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

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
