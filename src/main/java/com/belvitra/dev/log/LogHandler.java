/*
 * Thin wrapper over Log.i that supplies a default tag and logs a null message as the text "null".
 */
package com.belvitra.dev.log;

import android.util.Log;

/**
 * @category 日志输出，未给tag时使用默认tag
 */
public class LogHandler {

	private static final String TAG = "belvitra";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg == null ? "null" : msg);
	}
}
