/*
 * Receives a broadcast and reads its action but does nothing further. The constant holds the
 * action string for account changes.
 */
package com.garnevex.wallet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AccountChangedReceiver extends BroadcastReceiver {

    public static final String accountChangedAction = "ACTION_ACCOUNT_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
    }

}
