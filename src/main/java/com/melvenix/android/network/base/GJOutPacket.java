/*
 * Contract for outgoing requests: a method limited to GET or POST, and a string key from which a
 * request can be restored later.
 */
package com.melvenix.android.network.base;

/**
 * 请求包：描述一个要发出的HTTP请求
 */
public interface GJOutPacket {

	/** HTTP请求方法 */
	enum Method {
		GET("GET"), POST("POST");

		private final String mValue;

		Method(String value) {
			mValue = value;
		}

		public String getVaule() {
			return mValue;
		}
	}

	/**
	 * 把请求转成可保存的字符串，用于之后恢复该请求
	 * 
	 * @return 不支持保存时返回null
	 */
	String toKeyString();
}
