package com.melvenix.android.packet;

import com.melvenix.android.network.HttpClientKDDowmLoadPacket;
import com.melvenix.android.network.HttpClientKDOutSideDowmLoadPacket;

/**
 * 文件下载的请求包
 */
public class BusinessPacket {

	private BusinessPacket() {
	}

	/**
	 * 下载Melvenix服务器上的文件(附件、语音等)
	 * 
	 * @param url
	 *            服务器上的路径或完整地址
	 * @param filePath
	 *            保存的本地路径
	 */
	public static HttpClientKDDowmLoadPacket downLoadKingDeeFile(String url, String filePath) {
		// Only constructs the packet; nothing is sent or saved until the engine runs it.
		return new HttpClientKDDowmLoadPacket(url, filePath);
	}

	/**
	 * 从外部地址下载文件(如升级安装包)
	 * 
	 * @param url
	 *            完整的下载地址
	 * @param filePath
	 *            保存的本地路径
	 */
	public static HttpClientKDOutSideDowmLoadPacket downLoadOutSideFile(String url, String filePath) {
		// Only constructs the packet. The url must already be complete, unlike
		// downLoadKingDeeFile.
		return new HttpClientKDOutSideDowmLoadPacket(url, filePath);
	}
}
