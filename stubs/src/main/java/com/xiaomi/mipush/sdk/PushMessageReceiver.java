/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.PushMessageReceiver: the broadcast receiver through which
 * the push service hands messages and command results to the app. Without the push service nothing is delivered;
 * a broadcast carrying a MiPushMessage or MiPushCommandMessage extra ("message") is dispatched to the callbacks.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String EXTRA_MESSAGE = "message";

	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable extra = intent == null ? null : intent.getSerializableExtra(EXTRA_MESSAGE);
		if (extra instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) extra);
		} else if (extra instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) extra);
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
