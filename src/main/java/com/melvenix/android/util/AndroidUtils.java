/*
 * Thin static helpers that delegate context, string, version and device id lookups to
 * com.dornemex.eas.eclite.ui.utils.AndroidUtils, and the user agent to HttpRemoter. They also read
 * screen metrics from the application context, so that context must be registered first.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dornemex.eas.eclite.support.net.HttpRemoter;

/**
 * 应用上下文、资源、版本与屏幕信息（上下文由 com.dornemex.eas.eclite.ui.utils.AndroidUtils 登记）
 */
public class AndroidUtils {

	public static Context appCtx() {
		return com.dornemex.eas.eclite.ui.utils.AndroidUtils.appCtx();
	}

	public static String s(int resId, Object... formatArgs) {
		return com.dornemex.eas.eclite.ui.utils.AndroidUtils.s(resId, formatArgs);
	}

	public static String getResourceString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static String getVersionName() {
		return com.dornemex.eas.eclite.ui.utils.AndroidUtils.System.getVersionName();
	}

	public static int getVersionCode() {
		return com.dornemex.eas.eclite.ui.utils.AndroidUtils.System.getVersionCode();
	}

	public static String getUserAgent() {
		return HttpRemoter.genUserAgentHeader();
	}

	public static String getDeivceID(Context context) {
		return com.dornemex.eas.eclite.ui.utils.AndroidUtils.System.genDeviceID();
	}

	/**
	 * 屏幕尺寸与换算
	 */
	public static class Screen {

		public static int dp2pix(float dp) {
			// Rounds to nearest: density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, so 21 px.
			return (int) (dp * metrics().density + 0.5f);
		}

		/** {宽, 高}，单位像素 */
		public static int[] getDisplay() {
			DisplayMetrics dm = metrics();
			return new int[] { dm.widthPixels, dm.heightPixels };
		}

		/**
		 * Read on every call rather than cached, so current display metrics are always used.
		 */
		private static DisplayMetrics metrics() {
			return appCtx().getResources().getDisplayMetrics();
		}
	}
}
