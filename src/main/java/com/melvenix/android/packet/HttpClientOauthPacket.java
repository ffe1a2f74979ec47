/*
 * xAuth token request: the public constructor adds the client_auth mode with the user name and
 * password, and the response handler reads the token pair from a form-encoded body instead of
 * JSON.
 */
package com.melvenix.android.packet;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.nio.ByteBuffer;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;

/**
 * xAuth登录：用账号密码向Melvenix服务器换取OAuth 1.0a的访问令牌(POST /oauth/access_token，
 * 由当前只含应用key/secret的签名者签名)，返回表单形式的oauth_token与oauth_token_secret。
 */
public class HttpClientOauthPacket extends HttpClientKDBasePostPacket {

	public String mOauthToken;
	public String mTokenSecret;

	public HttpClientOauthPacket(String userName, String password) {
		this();
		mHttpParameters.put("x_auth_mode", "client_auth");
		mHttpParameters.put("x_auth_username", userName);
		mHttpParameters.put("x_auth_password", password);
	}

	/**
	 * 子类自行放入换取令牌的参数
	 */
	protected HttpClientOauthPacket() {
		super(false);
		mInterfaceUrl = "/oauth/access_token";
		setBranchType(null);
		setRemoveNetworkType(true);
	}

	@Override
	public void httpResponse(ByteBuffer data, String charset, GJHttpBaseConnection httpConn, Object bo)
			throws AbsException {
		// decodeForm splits the body on & and = and URL-decodes each part, so an empty or non-form
		// body yields no token.
		HttpParameters params = OAuth.decodeForm(toResponseString(data, charset));
		mOauthToken = params.getFirst(OAuth.OAUTH_TOKEN);
		mTokenSecret = params.getFirst(OAuth.OAUTH_TOKEN_SECRET);
		// If either value is missing, for example in an error body without oauth_token, the
		// request fails with UNKNOWN_STATUS instead of keeping half a credential.
		if (mOauthToken == null || mTokenSecret == null) {
			throw new WeiboException("accessToken is null", AbsException.UNKNOWN_STATUS);
		}
	}
}
