/*
 * Checks a login by sending a GET to the credentials endpoint, signed with the caller's OAuth
 * consumer. The returned user JSON is then exposed in mJSONObject.
 */
package com.melvenix.android.packet;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.nio.ByteBuffer;

import oauth.signpost.OAuthConsumer;

import org.json.JSONObject;

/**
 * 用给定的签名者(含访问令牌)验证登录并取当前用户：GET /account/verify_credentials.json
 */
public class HttpClientVerifyCredentialsPacket extends HttpClientKDCommonGetPacket {

	/** 当前用户(User的JSON) */
	public JSONObject mJSONObject;

	public HttpClientVerifyCredentialsPacket(OAuthConsumer consumer) {
		super();
		mInterfaceUrl = "/account/verify_credentials.json";
		setOAuthConsumer(consumer);
	}

	@Override
	public void httpResponse(ByteBuffer data, String charset, GJHttpBaseConnection httpConn, Object bo)
			throws AbsException {
		super.httpResponse(data, charset, httpConn, bo);
		mJSONObject = mJsonObject;
		// A missing object becomes a WeiboException, so a call that completes always leaves
		// mJSONObject non-null.
		if (mJSONObject == null) {
			throw new WeiboException("verify_credentials returned no user");
		}
	}
}
