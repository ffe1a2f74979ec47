package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * 收到消息的已读/待办状态，按消息 id 和来源保存
 */
public class RecMessageTodoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息 id，公众号转发的消息取其来源消息的 id */
	public String msgId;
	/** 公众号消息为 "pubacc"，其他为 "other" */
	public String msgFrom;
	/**
	 * Both statuses belong to the message identified by msgId together with msgFrom.
	 */
	public int readStatus;
	public String todoStatus;
}
