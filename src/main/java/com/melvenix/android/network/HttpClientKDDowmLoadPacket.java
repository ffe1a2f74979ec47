/*
 * Download packet that writes the response into a file and parses nothing. The constructor splits
 * an absolute http or https address into host, path and scheme. Otherwise it keeps the text as a
 * path on the configured server. In both cases neither the branch prefix nor the network segment
 * is added.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.base.GJHttpBaseConnection;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * 下载文件到本地：url为Melvenix服务器上的路径(如 /网络/filesvr/文件Id)或完整地址，
 * 内容写入filePath，进度通过接收进度监听报告
 */
public class HttpClientKDDowmLoadPacket extends HttpClientKDCommonGetPacket {

	private final String mFilePath;

	/** url为完整地址时的主机(含端口)，否则为null */
	private String mAbsoluteHost;

	public HttpClientKDDowmLoadPacket(String url, String filePath) {
		super();
		mFilePath = filePath;
		setBranchType(null);
		setRemoveNetworkType(true);
		URL absoluteUrl = toAbsoluteUrl(url);
		if (absoluteUrl != null) {
			mAbsoluteHost = absoluteUrl.getAuthority();
			// getFile keeps the query. For example, an https address on port 8443 with path /a and
			// query x=1 gives a host ending in :8443, mInterfaceUrl /a?x=1, and HTTPS turned on.
			mInterfaceUrl = absoluteUrl.getFile();
			setURLUseHttps("https".equalsIgnoreCase(absoluteUrl.getProtocol()));
		} else {
			mInterfaceUrl = url;
		}
	}

	private static URL toAbsoluteUrl(String url) {
		if (url == null || !url.matches("(?i)^https?://.*")) {
			return null;
		}
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public String getHost() {
		return mAbsoluteHost != null ? mAbsoluteHost : super.getHost();
	}

	@Override
	public File getCacheFile() {
		return new File(mFilePath);
	}

	/** 内容已写入文件 */
	@Override
	public void httpResponse(ByteBuffer data, String charset, GJHttpBaseConnection httpConn, Object bo) {
	}
}
