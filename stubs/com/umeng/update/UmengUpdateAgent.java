// Stands in for Umeng's com.umeng.update.UmengUpdateAgent; the SDK is not available.
package com.umeng.update;

import android.content.Context;

/**
 * Update checks. There is never an update, and nothing is shown.
 */
public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    /** Finds no update. */
    public static void forceUpdate(Context context) {
    }

    /** Finds no update. */
    public static void update(Context context) {
    }
}
