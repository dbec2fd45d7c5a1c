package com.telvivel.islamic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and reading position, kept in its SharedPreferences. A getter returns the
 * given default while the key is absent.
 */
public class SharePreferUtils {
	private static final String PREFS_NAME = "com.telvivel.islamic";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void setInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		return getPreferences(context).getFloat(key, defaultValue);
	}

	public static void setFloat(Context context, String key, float value) {
		getPreferences(context).edit().putFloat(key, value).apply();
	}
}
