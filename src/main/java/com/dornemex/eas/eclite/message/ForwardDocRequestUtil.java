/*
 * A singleton that starts one asynchronous HTTP request through the shared concurrent engine,
 * asking the doc service to register a forwarded file under the target groups. It takes the source
 * thread and message ids from either of two field pairs on the doc info. Its callbacks only log
 * the outcome with the file id, so callers get no result back.
 */
package com.dornemex.eas.eclite.message;

import android.app.Activity;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * 文件消息转发到其它讨论组后，通知文档服务把该文件也登记到目标讨论组（/docrest/doc/user/forwardoc）
 */
public class ForwardDocRequestUtil {

	private static final String TAG = "ForwardDocRequestUtil";
	private static final ForwardDocRequestUtil instance = new ForwardDocRequestUtil();

	private ForwardDocRequestUtil() {
	}

	public static ForwardDocRequestUtil get() {
		return instance;
	}

	/**
	 * @param docInfo     被转发的文件（原讨论组、原消息、文件id）
	 * @param toGroupIds  转发到的讨论组id，多个用逗号隔开
	 */
	public void sendForwardDocRequest(Activity act, KdDocInfos docInfo, String toGroupIds) {
		// A null doc or a null target list sends nothing and gives no signal.
		if (docInfo == null || toGroupIds == null) {
			return;
		}
		// groupId takes priority over threadId, and messageId over msgId, and the second field of
		// each pair is used only when the first is null.
		String threadId = docInfo.groupId != null ? docInfo.groupId : docInfo.threadId;
		String messageId = docInfo.messageId != null ? docInfo.messageId : docInfo.msgId;
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
				AccountBusinessPacket.getForwardDocRequest(UserPrefs.getNetworkId(), threadId, messageId,
						docInfo.fileID, toGroupIds), act, new GJHttpCallBack<GJHttpBasePacket>() {
					@Override
					public void onSuccess(int id, GJHttpBasePacket packet) {
						LogUtil.i(TAG, "forward doc ok: " + docInfo.fileID);
					}

					@Override
					public void onFail(int id, GJHttpBasePacket packet, AbsException exception) {
						LogUtil.i(TAG, "forward doc failed: " + docInfo.fileID);
					}
				});
	}
}
