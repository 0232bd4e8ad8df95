/*
 * Process-wide holder of one SharedPreferences file for string values, tied to the application
 * context.
 */
package com.veltetix.llhb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class JBLPreference {
	private static final String NAME = "jbl_preference";
	private static JBLPreference instance;
	private final Context context;
	private final SharedPreferences preferences;

	private JBLPreference(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized JBLPreference getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Rebuilds the holder if a different application context arrives; otherwise every caller
		// gets the same instance.
		if (instance == null || instance.context != app) {
			instance = new JBLPreference(app);
		}
		return instance;
	}

	/** 没有该键时返回 "" */
	public String readString(String key) {
		return preferences.getString(key, "");
	}

	public void writeString(String key, String value) {
		// commit writes synchronously on the calling thread.
		preferences.edit().putString(key, value).commit();
	}
}
