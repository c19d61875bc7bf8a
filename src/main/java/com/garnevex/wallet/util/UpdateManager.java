/*
 * Static front for the Umeng update agent: setAppContext stores the application Context that
 * checkForUpdate and forceUpdate pass on, so it must be called before either. isRestrictedModel
 * only reports a compile-time constant.
 */
package com.garnevex.wallet.util;

import android.content.Context;

/**
 * App updates through the Umeng update agent (UmengUpdateAgent).
 */
public class UpdateManager {

    /**
     * Whether the phone is a restricted model (受限机型, MainFragment), where the "youmi" earn-flow
     * items are hidden (AppConfig.INTERCEPT_HANDLERS) and the update agent is not started. The code
     * names no restricted model, so no phone is one.
     */
    private static final boolean RESTRICTED_MODEL = false;

    /**
     * Holds the application Context, not an Activity, so this static field keeps no screen alive.
     */
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isRestrictedModel() {
        return RESTRICTED_MODEL;
    }

    /** Asks the update agent for a newer version. */
    public static void checkForUpdate() {
        com.umeng.update.UmengUpdateAgent.update(appContext);
    }

    /** Starts the forced update: the agent downloads and installs the newer version. */
    public static void forceUpdate() {
        com.umeng.update.UmengUpdateAgent.forceUpdate(appContext);
    }
}
