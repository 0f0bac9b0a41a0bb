/*
 * Reads and writes single values in one private preferences file named settings, opening it
 * through the given Context on each call. The put methods write one key and commit synchronously,
 * ignoring the result of commit. The get methods return the stored value, or defValue when the key
 * is absent. Every call logs debug messages, and the get methods also log the value read.
 */
package com.fennelin.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPrefUtil {
	/**
	 * All methods share this one file name, so keys from different callers must not collide.
	 */
	private static String SETTINGS = "settings";
	public static String ALLOW_PUSH_BOOLEAN = "allow_push";
	public static String LAST_PUSH_TIME = "last_push_time";
	public static String IS_FLASHLIGHT_OPEN = "is_flashlight_open";

	public static void putStr(String name, String value, Context context) {
		Log.d("SharedPreferences", "保存数据...");
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, value);
		// commit writes to disk before returning, so a call on the main thread can block; a false
		// result is not checked.
		editor.commit();
		Log.d("SharedPreferences", "保存数据成功");
	}

	public static void putInt(String name, int value, Context context) {
		Log.d("SharedPreferences", "保存数据...");
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(name, value);
		editor.commit();
		Log.d("SharedPreferences", "保存数据成功");
	}

	public static void putBoolean(String name, boolean value, Context context) {
		Log.d("SharedPreferences", "保存数据...");
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name, value);
		editor.commit();
		Log.d("SharedPreferences", "保存数据成功");
	}

	public static void putLong(String name, long value, Context context) {
		Log.d("SharedPreferences", "保存数据...");
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(name, value);
		editor.commit();
		Log.d("SharedPreferences", "保存数据成功");
	}

	public static String getStr(String name, String defValue, Context context) {
		Log.d("SharedPreferences", "获取数据...");
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Returns defValue only when the key is absent; if the key holds a non-string value,
		// SharedPreferences throws ClassCastException.
		String value = settings.getString(name, defValue);
		Log.d("SharedPreferences", "name:" + value);
		Log.d("SharedPreferences", "获取数据成功");
		return value;
	}

	public static int getInt(String name, int defValue, Context context) {
		Log.d("SharedPreferences", "获取数据...");
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Types are not converted, so a value stored under the same key with putLong makes this
		// call throw ClassCastException.
		int value = settings.getInt(name, defValue);
		Log.d("SharedPreferences", name + "=" + value);
		Log.d("SharedPreferences", "获取数据成功");
		return value;
	}

	public static boolean getBoolean(String name, boolean defValue, Context context) {
		Log.d("SharedPreferences", "获取数据...");
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// A key written with putStr, even "true", is not read as a boolean here; the stored type
		// must match.
		boolean value = settings.getBoolean(name, defValue);
		Log.d("SharedPreferences", name + "=" + value);
		Log.d("SharedPreferences", "获取数据成功");
		return value;
	}

	public static long getLong(String name, long defValue, Context context) {
		Log.d("SharedPreferences", "获取数据...");
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Values written by putInt cannot be read back here; put and get must use the same type
		// for a key.
		long value = settings.getLong(name, defValue);
		Log.d("SharedPreferences", "name:" + value);
		Log.d("SharedPreferences", "获取数据成功");
		return value;
	}

}
