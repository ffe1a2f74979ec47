/*
 * Builds the send-message call from one SendMessageItem. genMetaData sets the ordinary send
 * action, and setMessage switches to the public-account action when the message has a non-blank
 * publicId. getParams copies the message fields and needs setMessage to have been given a non-null
 * message first.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 发送一条消息（文本、分享、口令等不带文件的消息）到讨论组、个人或公共号
 */
public class SendRequest extends Request {

	private SendMessageItem message;

	public void setMessage(SendMessageItem message) {
		this.message = message;
		// 公共号消息走公共号的发送接口
		if (message != null && !StringUtils.isBlank(message.publicId)) {
			setTypeAndAction(1, "ecLite/convers/public/send.action");
		}
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/send.action");
	}

	@Override
	public Pair[] getParams() {
		Pair.Pairs pairs = Pair.p("groupId", message.groupId)
				.p("toUserId", message.toUserId)
				.p("publicId", message.publicId)
				.p("msgType", message.msgType)
				.p("msgLen", message.msgLen)
				.p("content", message.content)
				.p("param", message.param)
				.p("clientMsgId", message.msgId);
		// notifyTo and notifyType are added only when the list holds at least one id. The ids are
		// joined with commas and no spaces: for example [a, b, c] becomes "a,b,c".
		if (message.notifyTo != null && !message.notifyTo.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String id : message.notifyTo) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(id);
			}
			pairs.p("notifyTo", sb.toString()).p("notifyType", message.notifyType);
		}
		return pairs.get();
	}
}
