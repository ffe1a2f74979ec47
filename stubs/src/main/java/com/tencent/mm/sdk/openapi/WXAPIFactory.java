package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for Tencent WeChat SDK's WXAPIFactory: makes IWXAPI handles. Nothing remote: the handle
 * answers true to registerApp.
 */
public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}
		};
	}
}
