package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * Repost details of a comment (kept with the comment, not read by the client).
 */
public class RetweetDetails implements Serializable {

	private static final long serialVersionUID = 1L;
}
