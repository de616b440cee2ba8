/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK): no analytics is sent here,
 * so these calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
