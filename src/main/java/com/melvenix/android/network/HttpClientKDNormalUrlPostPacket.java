/*
 * POST packet sent to a full address. The constructor splits the address into authority, path with
 * query, and scheme. A malformed or null address is rejected with IllegalArgumentException.
 */
package com.melvenix.android.network;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 向完整地址POST表单参数（如轻应用的回调url），返回的对象在mJsonObject中。
 * 只有地址在Melvenix服务器上时才签名。
 */
public class HttpClientKDNormalUrlPostPacket extends HttpClientKDBasePostPacket {

	private final String mHost;

	public HttpClientKDNormalUrlPostPacket(String url) {
		super(false);
		setBranchType(null);
		setRemoveNetworkType(true);
		URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("bad url: " + url, e);
		}
		mHost = u.getAuthority();
		mInterfaceUrl = u.getFile();
		setURLUseHttps("https".equalsIgnoreCase(u.getProtocol()));
	}

	@Override
	public String getHost() {
		return mHost;
	}
}
