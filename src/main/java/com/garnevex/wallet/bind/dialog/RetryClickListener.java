/*
 * Positive button of the poll-timeout alert: it waits three seconds, then resumes balance polling
 * through RetryPollRunnable, which reaches the dialog through this listener.
 */
package com.garnevex.wallet.bind.dialog;

import android.content.DialogInterface;
import android.os.Handler;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ExchangeCoinDialog dialog;

    RetryClickListener(ExchangeCoinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Handler().postDelayed(new RetryPollRunnable(this), 3000L);
    }
}
