/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.ErrorCode: result codes of push commands.
 */
package com.xiaomi.mipush.sdk;

public class ErrorCode {

	public static final long SUCCESS = 0L;
}
