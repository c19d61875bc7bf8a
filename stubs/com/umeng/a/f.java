// Stands in for Umeng analytics' MobclickAgent (obfuscated as com.umeng.a.f in the code); the SDK is not available.
package com.umeng.a;

import android.content.Context;

/**
 * Analytics entry points. Nothing is recorded or sent; online parameters have no value.
 */
public class f {

    /** onPause(Context). */
    public static void a(Context context) {
    }

    /** onPageStart(String). */
    public static void a(String pageName) {
    }

    /** onResume(Context). */
    public static void b(Context context) {
    }

    /** onPageEnd(String). */
    public static void b(String pageName) {
    }

    /** onKillProcess(Context). */
    public static void c(Context context) {
    }

    /** updateOnlineConfig(Context). */
    public static void d(Context context) {
    }

    /** openActivityDurationTrack(boolean). */
    public static void d(boolean enabled) {
    }

    /** setDebugMode(boolean). */
    public static void e(boolean debug) {
    }

    /** getConfigParams(Context, key): no online parameters, so always the empty string. */
    public static String e(Context context, String key) {
        return "";
    }
}
