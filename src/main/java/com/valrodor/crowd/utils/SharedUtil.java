/*
 * Reads and writes strings and booleans in one private preferences file, which is looked up by
 * name on every call.
 */
package com.valrodor.crowd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @类说明 本地保存（一个SharedPreferences文件 "crowd"）
 */
public class SharedUtil {
	private static final String NAME = "crowd";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key has never been set.
	 */
	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static void setString(Context context, String key, String value) {
		// commit writes synchronously before it returns, so a read straight after sees the new
		// value.
		sp(context).edit().putString(key, value).commit();
	}

	/**
	 * defValue is returned when the key was never set.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}
}
