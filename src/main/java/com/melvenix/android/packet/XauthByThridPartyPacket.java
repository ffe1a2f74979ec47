/*
 * Adds third-party mode and the third-party token to the inherited xAuth parameters to obtain an
 * access token.
 */
package com.melvenix.android.packet;

/**
 * 第三方登录：用第三方应用传来的令牌换取Melvenix的访问令牌(同xAuth接口，x_auth_mode为third_party)
 */
public class XauthByThridPartyPacket extends HttpClientOauthPacket {

	public XauthByThridPartyPacket(String thirdToken) {
		super();
		mHttpParameters.put("x_auth_mode", "third_party");
		mHttpParameters.put("third_token", thirdToken);
	}
}
