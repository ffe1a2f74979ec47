package com.melvenix.android.exception;

import com.melvenix.android.network.exception.AbsException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code and text of a failed Melvenix (weibo) request, for the login listeners.
 */
public class ExceptionUtil {

	private static final String KEY_ERROR_CODE = "error_code";

	/**
	 * @return the server error code (error_code of a JSON error body, see ExceptionCodeMessage) or else the HTTP status
	 */
	public static int getWeiboExceptionCode(AbsException e) {
		if (e == null) {
			return AbsException.UNKNOWN_STATUS;
		}
		String body = e.getMessage();
		// The trimmed body is both tested and parsed, so leading whitespace before the brace still
		// counts as JSON.
		if (body != null && body.trim().startsWith("{")) {
			try {
				JSONObject json = new JSONObject(body.trim());
				if (json.has(KEY_ERROR_CODE)) {
					// If error_code is present but not a number, the HTTP status is used instead.
					return json.optInt(KEY_ERROR_CODE, e.getStatusCode());
				}
			} catch (JSONException ignored) {
				// not JSON: use the status
			}
		}
		return e.getStatusCode();
	}

	/**
	 * @return text for the user (AbsException.msg), or the raw message when there is none
	 */
	public static String getWeiboExceptionMsg(AbsException e) {
		if (e == null) {
			// A null exception gives empty text rather than null.
			return "";
		}
		return e.msg != null ? e.msg : e.getMessage();
	}
}
