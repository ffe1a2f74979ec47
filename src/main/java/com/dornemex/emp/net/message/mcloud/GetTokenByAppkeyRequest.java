/*
 * Sends the five public fields, which callers assign directly, as parameters, with type 3 and
 * action "openaccess/user/getTokenByAppkey".
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 用当前用户的微博令牌为另一个应用(appkey)换取该应用的令牌
 */
public class GetTokenByAppkeyRequest extends Request {

	public String appkey;
	public String token;
	public String secret;
	public String networkid;
	public String appclientid;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/getTokenByAppkey");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("appkey", appkey).p("token", token).p("secret", secret).p("networkid", networkid)
				.p("appclientid", appclientid).get();
	}
}
