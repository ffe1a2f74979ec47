/*
 * Takes no inputs of its own: getParams reads the open id from Me.get() each time it runs, so it
 * reflects the current user at that moment, not at construction.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 解除当前账号（请求头 openToken）绑定的手机号
 */
public class MobileUnBindRequest extends Request {

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/unbindphone");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("openId", Me.get().oId).get();
	}
}
