package com.belvitra.dev.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * @category Toast提示。A null context (a fragment already detached) or an empty message shows
 * nothing; calls from other threads are posted to the main thread.
 */
public class ToastUtils {

	private static Handler mainHandler;

	public static void show(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
	 */
	public static void show(Context context, final String msg, final int duration) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, msg, duration).show();
			return;
		}
		synchronized (ToastUtils.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, msg, duration).show();
			}
		});
	}
}
