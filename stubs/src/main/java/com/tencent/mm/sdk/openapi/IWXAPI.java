package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for Tencent WeChat SDK's IWXAPI: the app's handle on the WeChat client. Nothing remote:
 * registering the app id always succeeds.
 */
public interface IWXAPI {

	/** registers the app id with WeChat; true when done */
	boolean registerApp(String appId);
}
