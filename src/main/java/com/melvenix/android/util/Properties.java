/*
 * Shared constants: extra keys for passing values between screens, request codes for comment and
 * forward results, and the group separator used in topic links.
 */
package com.melvenix.android.util;

/**
 * 页面间传参的键名、请求码与话题链接中的群组分隔符
 */
public class Properties {

	public static final String userID = "userID";
	public static final String userStatus = "userStatus";
	public static final String groupName = "groupName";
	public static final String voteID = "voteID";

	/** 话题链接 "话题名&isGroupId=群组ID" 中的分隔符（作为正则使用，不能含正则元字符） */
	public static final String isGroupId = "&isGroupId=";

	public static final int requestCode_comment = 0x101;
	public static final int requestCode_forward = 0x102;
}
