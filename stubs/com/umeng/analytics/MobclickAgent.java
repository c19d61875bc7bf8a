// Stands in for Umeng analytics' com.umeng.analytics.MobclickAgent; the SDK is not available.
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics entry points. Nothing is recorded or sent; online parameters have no value.
 */
public class MobclickAgent {

    /**
     * Every method in this class has an empty body, unlike Umeng, whose agent records sessions and
     * pages and uploads them.
     */
    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /** No online parameters, so always the empty string. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
