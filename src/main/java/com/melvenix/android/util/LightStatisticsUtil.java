/*
 * Reports that a public-account message was read by queuing a POST packet on the shared concurrent
 * HTTP engine, using the application context.
 */
package com.melvenix.android.util;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

/**
 * 轻应用访问统计
 */
public class LightStatisticsUtil {

	/**
	 * 上报公共号消息(其中的轻应用链接)已被打开阅读；结果不影响界面
	 * 
	 * @param pubId
	 *            公共号，未知时为null
	 */
	public static void uploadstatisticsForPubacc(String pubId, String msgId) {
		// Null ids are sent as empty strings, so the packet is always built even when the public
		// account is unknown.
		HttpClientKDCommonPostPacket packet = AccountBusinessPacket.pubMsgRead(pubId == null ? "" : pubId,
				msgId == null ? "" : msgId);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, AndroidUtils.appCtx(),
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
					}

					@Override
					public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
						// Success needs no action. A failure is only written to the debug log, so
						// the user never sees a reporting error.
						DebugTool.info("LightStatisticsUtil", "pub_msg_read failed: " + exception.msg);
					}
				});
	}
}
