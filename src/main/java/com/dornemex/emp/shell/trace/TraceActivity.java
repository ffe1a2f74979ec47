/*
 * Abstract activity base with static helpers that pass an activity, an event id and an optional
 * label to a library's event-tracking call.
 */
package com.dornemex.emp.shell.trace;

import android.app.Activity;

import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.TrackUtil;

/**
 * 带统计的界面基类：页面停留由KDBaseActivity记录，这里提供事件统计
 */
public abstract class TraceActivity extends KDBaseActivity {

	public static void traceEvent(Activity act, String eventId) {
		TrackUtil.traceEvent(act, eventId);
	}

	public static void traceEvent(Activity act, String eventId, String label) {
		TrackUtil.traceEvent(act, eventId, label);
	}
}
