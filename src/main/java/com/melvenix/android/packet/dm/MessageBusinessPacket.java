/*
 * Static builders for private-message requests: creating a thread by messaging a set of users,
 * replying in a thread, adding participants, and reading a thread and its messages page by page.
 * The two send builders differ only in URL and in sending user_ids versus thread_id, and both use
 * putMessage for the body. Because of this, isCreateMultiDirectMessagePacket can tell them apart
 * by URL alone.
 */
package com.melvenix.android.packet.dm;

import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.util.StringUtils;

/**
 * 私信（会话）相关的数据包。一条私信的返回为私信对象（见DirectMessage），会话为会话对象（见DirectMessageLion）。
 */
public class MessageBusinessPacket {

	private static final String URL_CREATE_MULTI = "/privatemessage/create.json";
	private static final String URL_REPLY = "/privatemessage/reply.json";

	private MessageBusinessPacket() {
	}

	private static void putMessage(HttpClientKDCommonPostPacket packet, String text, String fileIds,
			boolean sendMail, double lat, double lon, String address) {
		// A null text is sent as an empty string, so the text parameter is always present. fileids
		// is left out when blank, and sendMail goes as "true" or "false".
		packet.mHttpParameters.put("text", text == null ? "" : text);
		if (StringUtils.hasText(fileIds)) {
			packet.mHttpParameters.put("fileids", fileIds);
		}
		packet.mHttpParameters.put("send_mail", String.valueOf(sendMail));
		// Location is added only as a complete set: -1 in either coordinate or a blank address
		// drops all three values. For example, (-1, 120, "X") sends none, while (0, 0, "X") sends
		// all three.
		if (lat != -1 && lon != -1 && StringUtils.hasText(address)) {
			packet.mHttpParameters.put("latitude", String.valueOf(lat));
			packet.mHttpParameters.put("longitude", String.valueOf(lon));
			packet.mHttpParameters.put("address", address);
		}
	}

	/**
	 * 给一组用户发私信并新建会话（返回的私信带“thread”会话对象）
	 * 
	 * @param userIds 逗号分隔的用户id
	 * @param fileIds 逗号分隔的已上传附件id，可为null
	 */
	public static HttpClientKDCommonPostPacket createMultiDirectMessage(String userIds, String text, String fileIds,
			boolean sendMail, double lat, double lon, String address) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = URL_CREATE_MULTI;
		packet.mHttpParameters.put("user_ids", userIds);
		putMessage(packet, text, fileIds, sendMail, lat, lon, address);
		return packet;
	}

	/**
	 * 在已有会话中发私信（返回私信）
	 */
	public static HttpClientKDCommonPostPacket uploadMultiDirectMessage(String threadId, String text, String fileIds,
			boolean sendMail, double lat, double lon, String address) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = URL_REPLY;
		packet.mHttpParameters.put("thread_id", threadId);
		putMessage(packet, text, fileIds, sendMail, lat, lon, address);
		return packet;
	}

	/**
	 * @return packet是否为新建会话的发送包
	 */
	public static boolean isCreateMultiDirectMessagePacket(HttpClientKDCommonPostPacket packet) {
		// Compares the URL with the create endpoint. A null packet gives false, and so does a
		// reply packet or any other packet.
		return packet != null && URL_CREATE_MULTI.equals(packet.mInterfaceUrl);
	}

	/**
	 * 向会话加入参与人（返回会话）
	 * 
	 * @param userIds 逗号分隔的用户id
	 */
	public static HttpClientKDCommonPostPacket addParticipantDirectMessage(String threadId, String userIds) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/privatemessage/add_participant.json";
		packet.mHttpParameters.put("thread_id", threadId);
		packet.mHttpParameters.put("user_ids", userIds);
		return packet;
	}

	/**
	 * 取会话（返回会话）
	 */
	public static HttpClientKDCommonGetPacket getDirectMessagesLionByThreadId(String threadId) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/privatemessage/thread.json";
		packet.mHttpParameters.put("thread_id", threadId);
		return packet;
	}

	/**
	 * 取会话中比sinceId新的最多count条私信（返回私信数组，最新的在前）
	 */
	public static HttpClientKDCommonGetPacket getNewDierectMessageByThreadId(String threadId, String sinceId,
			int count) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/privatemessage/messages.json";
		packet.mHttpParameters.put("thread_id", threadId);
		// A blank sinceId omits since_id, leaving only thread_id and count. count is sent as
		// given, e.g. 20 becomes "20".
		if (StringUtils.hasText(sinceId)) {
			packet.mHttpParameters.put("since_id", sinceId);
		}
		packet.mHttpParameters.put("count", String.valueOf(count));
		return packet;
	}

	/**
	 * 取会话中比maxId旧的最多count条私信（返回私信数组，最新的在前）
	 */
	public static HttpClientKDCommonGetPacket getOldDierectMessageByThreadId(String threadId, String maxId,
			int count) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/privatemessage/messages.json";
		packet.mHttpParameters.put("thread_id", threadId);
		// Mirrors the newer-messages builder, using max_id instead. Both use the same endpoint and
		// differ only in which bound is sent.
		if (StringUtils.hasText(maxId)) {
			packet.mHttpParameters.put("max_id", maxId);
		}
		packet.mHttpParameters.put("count", String.valueOf(count));
		return packet;
	}
}
