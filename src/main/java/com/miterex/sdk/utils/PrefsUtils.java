/*
 * Thin string and boolean wrappers over SharedPreferences that AppUtils uses for install, channel,
 * banner and help-link data.
 */
package com.miterex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values share the private "PREF" file.
 */
public class PrefsUtils {

	/**
	 * commit writes to disk synchronously on the calling thread, and its success result is
	 * ignored.
	 */
	public static void saveString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				"PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				"PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Keys share one namespace across types, so reading a key saved by saveBoolean throws
	 * ClassCastException.
	 */
	public static String getString(Context context, String key, String def) {
		SharedPreferences settings = context.getSharedPreferences(
				"PREF", Context.MODE_PRIVATE);
		return settings.getString(key, def);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		SharedPreferences settings = context.getSharedPreferences(
				"PREF", Context.MODE_PRIVATE);
		return settings.getBoolean(key, def);
	}
}
