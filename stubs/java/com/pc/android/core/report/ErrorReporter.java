package com.pc.android.core.report;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Pingcoo SDK's error reporting (its server cannot be had): the report goes to
 * the log.
 */
public class ErrorReporter {

	public static void report(Context context, String event, String code, String message, String url) {
		Log.e("ErrorReporter", event + " " + code + " " + message + " " + url);
	}
}
