/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, with overloaded typed writers and
 * readers keyed by a parameter name. Every write goes through the single editor made in the
 * constructor and is committed right after the put. Reads return the caller's default when the key
 * is absent.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreference {
	public static final String PREFS_NAME = "MyPrefsFile";
	SharedPreferences settings;	
	/**
	 * Opens the same file as settings; settings only supplies the editor, while this field serves
	 * the reads.
	 */
	SharedPreferences sharedPreferences;	
	SharedPreferences.Editor editor;

	public SettingPreference(Context context) {
		settings= context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sharedPreferences= context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
	}
	public boolean setSettingParam(String param, boolean value) {
		editor.putBoolean(param, value);
		// commit() writes synchronously, so a read straight after sees the new value.
		editor.commit();
		return false;
	}

	public boolean setSettingParam(String param, String value) {
		editor.putString(param, value);
		editor.commit();
		return false;
	}

	public boolean setSettingParam(String param, int value) {
		editor.putInt(param, value);
		editor.commit();
		return false;
	}

	public boolean setSettingParam(String param, float value) {
		editor.putFloat(param, value);
		editor.commit();
		return false;
	}

	// ////// Read

	public boolean getSettingParam(String param, boolean def) {
		// The stored type must match the requested one; reading a key saved as another type throws
		// ClassCastException.
		return sharedPreferences.getBoolean(param, def);
	}

	public String getSettingParam(String param, String def) {
		return sharedPreferences.getString(param, def);
	}

	public float getSettingParam(String param, float def) {
		return sharedPreferences.getFloat(param, def);
	}

	/**
	 * Example: getSettingParam("count", 0) gives 0 until setSettingParam("count", 5) runs, then
	 * gives 5.
	 */
	public int getSettingParam(String param, int def) {
		return sharedPreferences.getInt(param, def);
	}
}
