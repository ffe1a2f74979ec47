/*
 * Wraps one named, private SharedPreferences file opened from the application context, with typed
 * getters whose one-argument forms default to "", false, 0 and 0L. Every put opens its own editor
 * and calls commit(), so each single write is saved synchronously before the method returns.
 * Several changes can be batched through getEditor instead.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 按名称打开的 SharedPreferences 读写封装（未设置时：字符串为 ""，数值为 0，布尔为 false）
 */
public class SharedPrefsHelper {

	private final SharedPreferences mPrefs;

	/**
	 * Instances built with the same name read and write the same backing file.
	 * AndroidUtils.appCtx() must already be available.
	 */
	public SharedPrefsHelper(String name) {
		mPrefs = AndroidUtils.appCtx().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Returns a fresh editor on each call; its changes are saved only when the caller commits or
	 * applies them.
	 */
	public SharedPreferences.Editor getEditor() {
		return mPrefs.edit();
	}

	public String getStringValue(String key) {
		return getStringValue(key, "");
	}

	public String getStringValue(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void putStringValue(String key, String value) {
		// commit() blocks the calling thread until the value is written.
		mPrefs.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBooleanValue(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	public int getIntValue(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void putIntValue(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public long getLongValue(String key) {
		return getLongValue(key, 0L);
	}

	public long getLongValue(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void putLongValue(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public Set<String> getStringSet(String key, Set<String> defValues) {
		return mPrefs.getStringSet(key, defValues);
	}
}
