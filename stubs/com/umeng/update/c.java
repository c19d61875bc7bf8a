// Stands in for Umeng's UmengUpdateAgent (obfuscated as com.umeng.update.c in the code); the SDK is not available.
package com.umeng.update;

import android.content.Context;

/**
 * Update checks. There is never an update, and nothing is shown.
 */
public class c {

    private static volatile int checks;

    /** For tests only: how many update checks have run (each found no update). */
    public static int checks() {
        return checks;
    }

    /** setUpdateOnlyWifi(boolean). */
    public static void b(boolean onlyWifi) {
    }

    /** update(Context): finds no update. */
    public static void b(Context context) {
        checks++;
    }

    /** silentUpdate(Context): finds no update. */
    public static void c(Context context) {
        checks++;
    }
}
