/*
 * First request of the mCloud login chain. The four setters fill cust3gNo, userName, deviceId and
 * memo. getParams adds the app client id from the ShellContextParamsModule singleton, and
 * genMetaData passes type 2 with action "auth".
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * mCloud认证：用户在企业(cust3gNo)下能否使用本设备登录，返回企业服务器地址与参数，
 * 或版本限制、设备指令、白名单、许可证、绑定、服务条款等错误(见AuthResponse)
 */
public class AuthRequest extends Request {

	private String cust3gNo;
	private String userName;
	private String deviceId;
	private String memo;

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "auth");
	}

	@Override
	public Pair[] getParams() {
		// appClientId is not a field, so it reflects the shell context at the moment getParams
		// runs, not when the request was built.
		return Pair.p("cust3gNo", cust3gNo).p("userName", userName).p("deviceId", deviceId).p("memo", memo)
				.p("appClientId", ShellContextParamsModule.getInstance().getAppClientID()).get();
	}

	/**
	 * userName is the only field with a getter, so code holding the request can read back which
	 * user it authenticates.
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCust3gNo(String cust3gNo) {
		this.cust3gNo = cust3gNo;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
