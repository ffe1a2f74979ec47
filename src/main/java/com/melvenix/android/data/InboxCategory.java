package com.melvenix.android.data;

/**
 * The lists of the weibo inbox.
 */
public enum InboxCategory {
	/** comments and mentions */
	inbox,
	/** mentions of me (@) */
	mention,
	/** comments on my statuses */
	comment
}
