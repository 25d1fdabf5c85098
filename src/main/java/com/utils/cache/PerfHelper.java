package com.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class PerfHelper {
	public static final String phone_w = "phone_w";
	public static final String phone_h = "phone_h";
	private static SharedPreferences sp;

	public static SharedPreferences getPreferences(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("perf", Context.MODE_PRIVATE);
		return sp;
	}

	public static void setInfo(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/** "" when the key is unset. */
	public static String getStringData(String key) {
		return sp.getString(key, "");
	}

	/** 0 when the key is unset; a key that holds a string throws ClassCastException. */
	public static int getIntData(String key) {
		return sp.getInt(key, 0);
	}
}
