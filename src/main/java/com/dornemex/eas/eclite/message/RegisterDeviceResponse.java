/*
 * Handles the device registration reply by logging the raw body only; no field is read from it, so
 * callers get nothing beyond the base Response.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import org.json.JSONObject;

/**
 * <p>
 * 注册设备返回类
 * </p>
 */
public class RegisterDeviceResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		LogUtil.i("dalvikvm-T9", bodyJSON.toString());
	}

}
