/*
 * The reply body is ignored, and only whether the call succeeded matters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 收藏/取消收藏同事的结果，只有成功与否
 */
public class FavoriteResponse extends Response {

	@Override
	protected void decodeBody(JSONObject data) throws Exception {
	}
}
