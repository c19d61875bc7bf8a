/*
 * One delayed poll step posted by ExchangeCoinDialog; when run it asks the dialog's AccountApi to
 * reload user info.
 */
package com.garnevex.wallet.bind.dialog;

class PollRunnable implements Runnable {
    final ExchangeCoinDialog dialog;

    PollRunnable(ExchangeCoinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.pollHelper.loadUserInfo();
    }
}
