/*
 * Terms-of-service request whose user name and sign flag are fixed in the constructor. getParams
 * always sends userName and the shell's app client id. It adds the shell's device id only when
 * sign is true.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 服务条款(认证返回ERROR_TOS时)：取得条款内容，或记录用户在本设备上同意了条款
 */
public class TosRequest extends Request {

	private final String userName;
	private final boolean sign;

	/**
	 * @param sign
	 *            false取条款内容，true同意条款
	 */
	public TosRequest(String userName, boolean sign) {
		super();
		this.userName = userName;
		this.sign = sign;
		setTypeAndAction(2, sign ? "tos/sign" : "tos");
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "tos");
	}

	@Override
	public Pair[] getParams() {
		ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
		Pair.Pairs params = Pair.p("userName", userName).p("appClientId", shellContext.getAppClientID());
		if (sign) {
			// The device id is read from the shell context when getParams runs, not when the
			// request is built.
			params.p("deviceId", shellContext.getDeviceID());
		}
		return params.get();
	}
}
