/*
 * Plain holder for one network the user belongs to or has applied to; nothing here parses or
 * checks its fields.
 */
package com.melvenix.android.domain;

/**
 * 用户所属或已申请的网络（公司或社区）
 */
public class Network {

	public String id;
	public String name;
	public String logo_url;
	/** "1" 成员，"0" 申请审核中 */
	public String isALLowInto = "1";
	/** 该网络中的未读消息 */
	public long message_count;

	public String getLogo_url() {
		return logo_url;
	}
}
