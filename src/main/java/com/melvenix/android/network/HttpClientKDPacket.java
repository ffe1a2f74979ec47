/*
 * Base request packet for the configured server. It builds the path from an optional branch
 * prefix, an optional network segment and mInterfaceUrl. It keeps parameters in mHttpParameters
 * for subclasses to expose as query or body. Requests declare UTF-8, a trimmed response starting
 * with '{' is parsed into mJsonObject, and failures are reported as WeiboException.
 */
package com.melvenix.android.network;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.base.GJHttpClientPacket;
import com.melvenix.android.network.exception.AbsException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Melvenix服务器(http://MelvenixConfiguration.ip)的请求包。
 * 请求地址为 [分支前缀] + [/网络] + mInterfaceUrl，参数放在mHttpParameters中；
 * 返回JSON对象时解析到mJsonObject。由HttpManager的管理器执行时用当前的OAuth签名者签名。
 */
public abstract class HttpClientKDPacket extends GJHttpClientPacket {

	/** 默认的分支前缀(接口所在的应用路径) */
	public static final String DEFAULT_BRANCH_TYPE = "/snsapi";

	public static final String ENCODING_UTF8 = "utf-8";

	/** 接口路径，如 /statuses/update.json */
	public String mInterfaceUrl;

	/** 请求参数：GET时为地址参数，POST时为内容参数 */
	public HttpParameters mHttpParameters = new HttpParameters();

	/** 返回的JSON对象 */
	public JSONObject mJsonObject;

	/** 指定的网络(工作圈)，为空时用HttpManager当前的网络 */
	protected String mNetwork;

	private String mBranchType = DEFAULT_BRANCH_TYPE;

	private boolean bRemoveNetworkType = false;

	public HttpClientKDPacket() {
		// HTTPS is fixed from the configuration when the packet is built; changing
		// MelvenixConfiguration.isHttps later does not affect packets that already exist.
		setURLUseHttps(MelvenixConfiguration.isHttps);
	}

	/**
	 * @param branchType
	 *            分支前缀，null表示接口路径直接位于服务器根下
	 */
	public void setBranchType(String branchType) {
		mBranchType = branchType;
	}

	/**
	 * @param remove
	 *            地址中是否去掉网络一段
	 */
	public void setRemoveNetworkType(boolean remove) {
		bRemoveNetworkType = remove;
	}

	@Override
	public String getHost() {
		return MelvenixConfiguration.ip;
	}

	@Override
	public String getBranches() {
		// Example: with the default prefix, no mNetwork, a current network abc and mInterfaceUrl
		// /statuses/update.json, the result is /snsapi/abc/statuses/update.json. An empty network
		// adds no segment. A null prefix with the network removed leaves just the interface path.
		StringBuilder sb = new StringBuilder();
		if (mBranchType != null) {
			sb.append(mBranchType);
		}
		if (!bRemoveNetworkType) {
			String network = !TextUtils.isEmpty(mNetwork) ? mNetwork : HttpManager.getInstance().getNetWork();
			if (!TextUtils.isEmpty(network)) {
				sb.append('/').append(network);
			}
		}
		if (mInterfaceUrl != null) {
			sb.append(mInterfaceUrl);
		}
		return sb.toString();
	}

	/**
	 * GJHttpBasePacket拼地址时用new URL(协议, 主机, 路径)，主机为"host:port"时会被当成IPv6地址加上方括号，这里去掉
	 */
	@Override
	public String getRequestUrl() throws MalformedURLException {
		String url = super.getRequestUrl();
		String host = getHost();
		// Example: host h:8080 would appear as [h:8080] in the URL and is restored to h:8080. A
		// host already written in brackets is left alone.
		if (host != null && host.indexOf(':') >= 0 && !host.startsWith("[")) {
			url = url.replace("[" + host + "]", host);
		}
		return url;
	}

	@Override
	public String getRequestEncoding() {
		return ENCODING_UTF8;
	}

	/** Melvenix服务器的失败为WeiboException */
	@Override
	public AbsException getException(String msg, int statusCode) {
		return new WeiboException(msg, statusCode);
	}

	@Override
	public void httpResponse(ByteBuffer data, String charset, GJHttpBaseConnection httpConn, Object bo)
			throws AbsException {
		String result = toResponseString(data, charset);
		// Only a response starting with '{' is parsed; anything else leaves mJsonObject unchanged.
		// Malformed JSON fails the request with an AbsException.
		if (result.startsWith("{")) {
			try {
				mJsonObject = new JSONObject(result);
			} catch (JSONException e) {
				throw new AbsException(e);
			}
		}
	}

	/**
	 * 引擎缓冲区中已收到的内容
	 */
	protected static String toResponseString(ByteBuffer data, String charset) throws AbsException {
		// No buffer gives an empty string, which matches neither JSON check, so nothing is parsed.
		if (data == null) {
			return "";
		}
		try {
			// position() counts the bytes written so far, so the buffer must be array-backed and
			// not yet flipped: 5 bytes received gives a 5-byte string. Trimming lets responses
			// with leading whitespace pass the '{' and '[' checks.
			return new String(data.array(), 0, data.position(), charset).trim();
		} catch (UnsupportedEncodingException e) {
			throw new AbsException(e);
		}
	}
}
