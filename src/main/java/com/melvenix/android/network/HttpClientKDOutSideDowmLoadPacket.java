/*
 * Download packet for outside addresses, built exactly like its parent with no added behaviour.
 */
package com.melvenix.android.network;

/**
 * 从外部地址(完整的http/https地址，如升级安装包)下载文件到本地；
 * 不是发往Melvenix服务器的请求不做OAuth签名
 */
public class HttpClientKDOutSideDowmLoadPacket extends HttpClientKDDowmLoadPacket {

	public HttpClientKDOutSideDowmLoadPacket(String url, String filePath) {
		super(url, filePath);
	}
}
