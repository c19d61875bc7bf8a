// Stands in for Umeng's UmengUpdateAgent (obfuscated as com.umeng.update.c in the code); the SDK is not available.
package com.umeng.update;

import android.content.Context;

/**
 * Update checks. There is never an update, and nothing is shown.
 */
public class c {

    /** setUpdateOnlyWifi(boolean). */
    public static void b(boolean onlyWifi) {
    }

    /** update(Context): finds no update. */
    public static void b(Context context) {
    }

    /** silentUpdate(Context): finds no update. */
    public static void c(Context context) {
    }
}
