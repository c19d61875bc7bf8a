/*
 * Thin wrappers around android.util.Log that all check one static switch; once init sets it,
 * nothing in this class turns it off again.
 */
package com.garnevex.wallet.util;

import android.util.Log;

/**
 * Log output, written only after init() (called in debuggable builds).
 */
public class Logger {

    /**
     * False by default, so every call made before init, or in a build that never calls it, is
     * dropped.
     */
    private static boolean enabled;

    public static void init() {
        enabled = true;
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable e) {
        if (enabled) Log.w(tag, msg, e);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        if (enabled) Log.e(tag, msg, e);
    }
}
