/*
 * Type-1 form request that sends a userId and an int flag as given. The flag is not checked, so
 * values other than 1 or 0 go to the server.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 收藏/取消收藏同事：flag 1收藏，0取消
 */
public class FavoriteRequest extends Request {
	private String userId;
	private int flag;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("userId", userId).p("flag", flag).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/favorite.action");
	}
}
