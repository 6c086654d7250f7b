/*
 * Reads and writes strings in the SDK's private preferences file. A missing key reads as "", so
 * callers can't tell it apart from an empty value.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ZTSharedPrefs {
	private static final String NAME = "quadania_sdk";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key) {
		return prefs(ctx).getString(key, "");
	}

	public static void putPair(Context ctx, String key, String value) {
		// commit writes before returning, so a read right after sees the new value.
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static void deleteValue(Context ctx, String key) {
		prefs(ctx).edit().remove(key).commit();
	}
}
