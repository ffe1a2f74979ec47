/*
 * Holds the server's reply to a send: group id, message id, send time and file id, read from data.
 * All four stay null if data is missing.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 发送消息（或上传消息文件）的返回：服务器分配的消息id、所在讨论组、发送时间，文件消息另带文件id
 */
public class SendResponse extends Response {

	private String groupId;
	private String msgId;
	private String sendTime;
	private String fileId;
	// 本次发送的原消息
	private SendMessageItem sourceMsg;

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return;
		}
		groupId = getString(data, "groupId");
		msgId = getString(data, "msgId");
		sendTime = getString(data, "sendTime");
		fileId = getString(data, "fileId");
	}

	public String getGroupId() {
		return groupId;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getFileId() {
		return fileId;
	}

	public SendMessageItem getSourceMsg() {
		return sourceMsg;
	}

	/**
	 * decodeBody never fills this field; it stays null unless the caller attaches the outgoing
	 * message here.
	 */
	public void setSourceMsg(SendMessageItem sourceMsg) {
		this.sourceMsg = sourceMsg;
	}
}
