/*
 * Looks up this app's own ApplicationInfo with meta-data and returns the value under CHANNEL_KEY
 * as text. A missing bundle, a missing key or a failed lookup gives an empty string.
 */
package com.belvitra.haowuchinapurchase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：读取清单文件中application的meta-data "UMENG_CHANNEL"
 */
public class ChannelUtil {

	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	/**
	 * "" when the meta-data is absent.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get(CHANNEL_KEY);
				if (value != null) {
					// toString also returns a numeric manifest value as text.
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
