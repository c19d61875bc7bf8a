/*
 * Drives the register page's get-code button: each tick shows the whole seconds left, and
 * finishing sets the activity's getCodeEnabled flag before asking it to refresh the button.
 */
package com.garnevex.wallet.module.user.account;

import android.os.CountDownTimer;

/**
 * 倒计时控制器
 */
class RegisterCountDownTimer extends CountDownTimer {

    final AccountRegisterActivity activity;

    RegisterCountDownTimer(AccountRegisterActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 9999 ms left shows "9s后重发".
        activity.getCodeButton.setText(millisUntilFinished / 1000 + "s后重发");
    }

    @Override
    public void onFinish() {
        activity.getCodeEnabled = true;
        activity.refreshGetCodeButton();
    }
}
