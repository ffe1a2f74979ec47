/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushMessage: a message delivered by the push service
 * (payload content, pass-through (0) or notification type, whether it was shown as a notification).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private int messageType;
	private boolean notified;

	public MiPushMessage(String content, int messageType, boolean notified) {
		this.content = content;
		this.messageType = messageType;
		this.notified = notified;
	}

	public String getContent() {
		return content;
	}

	public int getMessageType() {
		return messageType;
	}

	public boolean isNotified() {
		return notified;
	}

	@Override
	public String toString() {
		return "MiPushMessage{messageType=" + messageType + ", notified=" + notified + ", content=" + content + "}";
	}
}
