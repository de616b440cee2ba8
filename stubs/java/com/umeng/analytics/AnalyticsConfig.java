/*
 * Stand-in for com.umeng.analytics.AnalyticsConfig (Umeng analytics SDK): nothing is reported here,
 * so the channel is not needed.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void setChannel(String channel) {
    }
}
