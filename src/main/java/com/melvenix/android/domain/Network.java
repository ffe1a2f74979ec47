package com.melvenix.android.domain;

/**
 * A network (company or community) the user belongs to or has applied to.
 */
public class Network {

	public String id;
	public String name;
	public String logo_url;
	/** "1" member, "0" application still being reviewed */
	public String isALLowInto = "1";
	/** unread messages in this network */
	public long message_count;

	public String getLogo_url() {
		return logo_url;
	}
}
