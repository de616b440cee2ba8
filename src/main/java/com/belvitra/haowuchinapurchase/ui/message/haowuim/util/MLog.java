/*
 * Logs under one tag; d writes only while the debug flag is set, and e always writes, with the
 * throwable.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.util.Log;

/**
 * 即时通讯模块的日志：调试信息只在可调试的安装包里输出，错误总是输出。
 */
public class MLog {

	private static final String TAG = "haowuim";
	/**
	 * Starts true, so debug messages appear until init replaces it with the package's debuggable
	 * flag.
	 */
	private static boolean debug = true;

	/**
	 * 由 Application 调用一次。context 用来判断安装包是否可调试；handler 是主线程的
	 * Handler，日志可在任何线程直接写，所以不需要保存它。
	 */
	public static void init(Context context, Handler handler) {
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}
}
