package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A push notification received from a push service.
 */
public class PushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** chat group the message belongs to */
	public String groupId;
}
