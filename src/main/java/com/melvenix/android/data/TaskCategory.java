package com.melvenix.android.data;

/**
 * The tabs of the todo message list.
 */
public enum TaskCategory {
	/** all todo messages */
	TASKALL,
	/** still to do (daiban) */
	TASKDAIBAN,
	/** done (yiban) */
	TASKYIBAN
}
