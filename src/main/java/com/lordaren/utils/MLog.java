/*
 * Writes debug messages to logcat under the fixed MLog tag.
 */
package com.lordaren.utils;

import android.util.Log;

public class MLog {
	private static final String TAG = "MLog";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
