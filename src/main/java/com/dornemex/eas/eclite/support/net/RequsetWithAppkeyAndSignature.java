/*
 * Builds request parameters and signed headers from the subclass's getPureJSON content. Both
 * getParams and getHeaderParams call getPureJSON again, so it must return the same content on each
 * call for the signature to match the parameters sent.
 */
package com.dornemex.eas.eclite.support.net;

import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 开放服务器上需要应用标识和签名的请求：请求头带 appkey(应用的AppClientID)、timestamp 和
 * signature = MD5(appkey + timestamp + 请求内容)。子类只需在getPureJSON中给出请求内容，
 * 键值对模式时该内容的各字段即为参数。
 */
public abstract class RequsetWithAppkeyAndSignature extends Request {

	public static final String HEADER_APPKEY = "appkey";
	public static final String HEADER_TIMESTAMP = "timestamp";
	public static final String HEADER_SIGNATURE = "signature";

	@Override
	public Pair[] getParams() {
		List<Pair> params = new ArrayList<Pair>();
		JSONObject json = pureJSON();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// A JSON null becomes a null parameter value rather than the text "null"; key order
			// follows JSONObject iteration.
			params.add(new Pair(key, json.isNull(key) ? null : json.optString(key)));
		}
		return params.toArray(new Pair[params.size()]);
	}

	@Override
	public Pair[] getHeaderParams() {
		String appkey = ShellContextParamsModule.getInstance().getAppClientID();
		// The timestamp is milliseconds since the epoch as decimal text, taken once so the header
		// and the signed text agree.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String signature = md5(appkey + timestamp + pureJSON().toString());
		return new Pair[] { new Pair(HEADER_APPKEY, appkey), new Pair(HEADER_TIMESTAMP, timestamp),
				new Pair(HEADER_SIGNATURE, signature) };
	}

	private JSONObject pureJSON() {
		try {
			JSONObject json = getPureJSON();
			// A null object is treated as empty, so the signature then covers "{}".
			return json != null ? json : new JSONObject();
		} catch (Exception e) {
			// Checked failures from the subclass surface as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two lowercase hex digits per byte give a 32-character digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
