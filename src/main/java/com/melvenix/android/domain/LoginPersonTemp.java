package com.melvenix.android.domain;

/**
 * 在本设备登录过的账号（登录界面的历史列表）
 */
public class LoginPersonTemp {

	/** 用户ID */
	public String id;
	/** 用户登录所用的账号名 */
	public String name;
	/** 头像url */
	public String profile;
}
