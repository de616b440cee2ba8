/*
 * Static helpers over one private preferences file for plain string keys and the guide-page
 * version record, plus pass-throughs to SharedPreferenceGenerator for the default and user
 * preference files. Every write here uses commit, so it reaches storage synchronously before the
 * method returns.
 */
package com.belvitra.dev.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @category SharedPreferences工具：键值存取、引导页版本记录
 */
public class SPUtils {

	/** 普通键值所在的文件 */
	private static final String FILE_NAME = "share_data";
	/**
	 * Kept in the same file as the plain keys, so removeKey with this name also clears the
	 * recorded version, and getRecordVersion then gives 0.
	 */
	private static final String KEY_RECORD_VERSION = "recordVersion";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getDefaltSharedPreferences(Context context) {
		return SharedPreferenceGenerator.getDefaltSharedPreferences(context);
	}

	public static SharedPreferences getUserSharedPreferences(Context context) {
		return SharedPreferenceGenerator.getUserSharedPreferences(context);
	}

	public static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	/**
	 * A missing key gives null.
	 */
	public static String getString(Context context, String key) {
		return getSp(context).getString(key, null);
	}

	public static void removeKey(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}

	/**
	 * 记录已展示过引导页的版本号
	 */
	public static void saveRecordVersion(Context context, int versionCode) {
		getSp(context).edit().putInt(KEY_RECORD_VERSION, versionCode).commit();
	}

	/**
	 * 0 when no version has been recorded yet.
	 */
	public static int getRecordVersion(Context context) {
		return getSp(context).getInt(KEY_RECORD_VERSION, 0);
	}
}
