/*
 * Holds the invitation-link login state in a lazily created singleton with plain getters and
 * setters. Two static flags cover the case where this login can enter only the invited company.
 * Only get() is synchronized; the getters and setters are bare field access.
 */
package com.melvenix.android.util;

import com.melvenix.android.domain.UserByToken;

/**
 * 通过邀请链接进入时的状态：邀请人及邀请的公司、邀请页地址，登录成功后据此打开邀请页加入公司。
 */
public class InvitedParamUtil {

	/** 本次登录只有一个公司可进(邀请加入的公司) */
	public static boolean isOnlyOneCompany = false;
	/** 上述情况下已登录成功 */
	public static boolean inOnlyOneLoginSuccess = false;

	private static InvitedParamUtil instance;

	private boolean fromInvited = false;
	private String invitedUrl;
	private UserByToken userByToken;

	private InvitedParamUtil() {
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized InvitedParamUtil get() {
		if (instance == null) {
			instance = new InvitedParamUtil();
		}
		return instance;
	}

	public boolean isFromInvited() {
		return fromInvited;
	}

	public void setFromInvited(boolean fromInvited) {
		this.fromInvited = fromInvited;
	}

	public String getInvitedUrl() {
		return invitedUrl;
	}

	public void setInvitedUrl(String invitedUrl) {
		this.invitedUrl = invitedUrl;
	}

	public UserByToken getUserByToken() {
		return userByToken;
	}

	public void setUserByToken(UserByToken userByToken) {
		this.userByToken = userByToken;
	}
}
