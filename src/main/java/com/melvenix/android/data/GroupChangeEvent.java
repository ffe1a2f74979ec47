package com.melvenix.android.data;

/**
 * Posted on the bus when the members or the name of a group changed on the server.
 */
public class GroupChangeEvent {

	/**
	 * Only the ID is carried, not the changed members or name.
	 */
	private final String groupId;

	public GroupChangeEvent(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
