/*
 * Typed get and put wrappers over one private SharedPreferences file, reached through
 * PPApplication.
 */
package com.taldavo.travel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldavo.travel.PPApplication;

/**
 * 本地存储
 */
public class SharedPreferencesUtil {

	private static final String NAME = "travel";

	private static SharedPreferences getSp() {
		// PPApplication.getInstance() must be set before any call; Android caches the preferences
		// object per name, so fetching it on every call does not re-read the file.
		return PPApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is dropped.
		getSp().edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return getSp().getString(key, defValue);
	}

	public static void putInteger(String key, int value) {
		getSp().edit().putInt(key, value).commit();
	}

	public static int getInteger(String key, int defValue) {
		return getSp().getInt(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		getSp().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getSp().getBoolean(key, defValue);
	}
}
