/*
 * Thin static wrapper over SharedPreferences for string and boolean values. Every call resolves
 * the store again from ActivityTracker.getApplication().
 */
package com.talvinix.vvsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;

public class PrefsUtil {

	/**
	 * Public and not final. Setting it to null or empty switches all later calls to the default
	 * preferences file.
	 */
	public static String PREFS_NAME = "com.talvinix.vvsdk";

	public static SharedPreferences getPrefs() {
		if (!TextUtils.isEmpty(PREFS_NAME)) {
			return ActivityTracker.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		} else {
			return PreferenceManager.getDefaultSharedPreferences(ActivityTracker.getApplication());
		}
	}

	public static String getString2(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void putString2(String key, String value) {
		// apply() updates the in-memory store at once and writes to disk in the background.
		getPrefs().edit().putString(key, value).apply();
	}

	public static boolean getBoolean2(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static void putBoolean2(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).apply();
	}

	/**
	 * Works on the SharedPreferences passed in rather than getPrefs(), so the caller chooses which
	 * store loses the key.
	 */
	public static void removeKey(String key, SharedPreferences prefs) {
		final SharedPreferences.Editor parmEditor = prefs.edit();
		parmEditor.remove(key);
		parmEditor.apply();
	}

}
