/*
 * Delayed retry step that reaches ExchangeCoinDialog through the stored listener and reloads user
 * info, which resumes balance polling.
 */
package com.garnevex.wallet.bind.dialog;

class RetryPollRunnable implements Runnable {
    final RetryClickListener listener;

    RetryPollRunnable(RetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.pollHelper.loadUserInfo();
    }
}
