/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient: the client API that registers the app with
 * Xiaomi's push service. No Xiaomi push service is reachable from this build, so registering, pausing, resuming and
 * unregistering do nothing; no registration result (and hence no push) is ever delivered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void unregisterPush(Context context) {
	}

	public static void pausePush(Context context, String category) {
	}

	public static void resumePush(Context context, String category) {
	}
}
