/*
 * Sets MobclickAgent's debug mode from WalletApplication.debuggable and turns off its per-activity
 * duration tracking.
 */
package com.garnevex.wallet.helper;

import android.content.Context;

import com.garnevex.wallet.WalletApplication;

/**
 * Sets up the Umeng analytics agent (MobclickAgent) once, when the application starts.
 */
public class AnalyticsInitializer {

    public static void init(Context context) {
        // debug logging in debuggable builds only
        com.umeng.analytics.MobclickAgent.setDebugMode(WalletApplication.debuggable);
        // pages are tracked by the fragments' onPageStart/onPageEnd, not per activity
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
    }
}
