/*
 * Drives the find-password page's get-code button: each tick shows the whole seconds left, and
 * finishing sets the activity's countdownEnabled flag before asking it to refresh the button.
 */
package com.garnevex.wallet.module.user.account;

import android.os.CountDownTimer;

/**
 * 计时器
 */
class FindPwCountDownTimer extends CountDownTimer {

    final FindPwActivity activity;
    FindPwCountDownTimer(FindPwActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59500 ms left shows "59s后重发".
        activity.getCodeButton.setText(millisUntilFinished / 1000 + "s后重发");
    }

    @Override
    public void onFinish() {
        activity.countdownEnabled = true;
        activity.refreshGetCodeButton();
    }
}
