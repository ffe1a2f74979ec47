/*
 * Fetches the Android version information JSON over plain HTTP from the host set in
 * MelvenixConfiguration.ip and parses the response body into mJsonObject.
 */
package com.melvenix.android.network;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取最小版本信息
 */
public class HttpClientKDOutSideGetLeastVersionInfoPacket extends
		HttpClientKDCommonGetPacket {

	/**
	 * The path placed after the host in the request URL; it is a public field, so a caller can
	 * change it before the request is built.
	 */
	public String mBranches = "/res/client/android/android.json";
	public HttpClientKDOutSideGetLeastVersionInfoPacket() {
		super();
		// Turning HTTPS off makes getRequestUrl use the http scheme for this packet.
		setURLUseHttps(false);
	}

	@Override
	public String getHost() {
		return MelvenixConfiguration.ip;
	}

	@Override
	public String getBranches() {
		return mBranches;
	}

	@Override
	public void httpResponse(ByteBuffer data, String charset,
			GJHttpBaseConnection httpConn, Object bo) throws AbsException {
		try {
			// The buffer's backing array is decoded with the charset the connection passes in, and
			// both decoding and JSON parsing errors are rethrown as AbsException.
			String mResult = new String(data.array(), charset);
			mJsonObject = new JSONObject(mResult);
		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		} catch (JSONException e) {
			throw new AbsException(e);
		}
	}
}
