package com.melvenix.android.network;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST of form parameters to a complete address (e.g. a light app's callback url); the answer object is in mJsonObject.
 * Not signed unless the address is on the Melvenix server.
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
