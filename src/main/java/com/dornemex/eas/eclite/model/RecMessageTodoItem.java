package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * Read / todo state of a received message, kept per message id and origin.
 */
public class RecMessageTodoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** id of the message, or of its source message for public-account copies */
	public String msgId;
	/** "pubacc" for public-account messages, "other" otherwise */
	public String msgFrom;
	public int readStatus;
	public String todoStatus;
}
