/*
 * Type-3 form request whose only parameter is the device id. The id is fetched from the shell
 * context module each time getParams runs rather than stored.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 注销当前登录（使服务器上的 openToken 失效，并解除本设备的推送绑定）
 */
public class LogoutRequest extends Request {

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/logout");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("deviceId", ShellContextParamsModule.getInstance().getDeviceID()).get();
	}
}
