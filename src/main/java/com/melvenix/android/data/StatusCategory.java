package com.melvenix.android.data;

/**
 * The status timelines.
 */
public enum StatusCategory {
	/** statuses of the users one follows */
	friendsTimeline,
	/** all statuses of the network */
	publicTimeline,
	/** hot statuses */
	hotsTimeline,
	/** bulletins (notices) */
	bulletinTimeline
}
