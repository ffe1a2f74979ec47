package com.dornemex.eas.eclite.message.openserver;

import java.io.Serializable;

/**
 * A company (network) the user belongs to or has applied to.
 */
public class Enterprise implements Serializable {

	/**
	 * Kept fixed so that compatible field changes can still read instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	/** company eid */
	public String id;
	public String name;
	/** id of the user's person in this company */
	public String userId;
	/** unread message count in this company */
	public int msg_count;
	/** membership status, 3 = application pending */
	public int status;
}
