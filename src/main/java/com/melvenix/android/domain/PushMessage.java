/*
 * Serializable holder whose only field is the group id of a received push.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 从推送服务收到的推送消息。
 */
public class PushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息所属的会话组 */
	public String groupId;
}
