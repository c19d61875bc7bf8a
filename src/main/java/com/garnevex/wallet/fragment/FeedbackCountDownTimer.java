/*
 * Counts down a feedback cooldown on the help center's submit button, showing the seconds left on
 * each tick; when it ends, it restores the button's label, background and click handler through
 * the fragment.
 */
package com.garnevex.wallet.fragment;

import android.os.CountDownTimer;

import com.garnevex.wallet.R;

class FeedbackCountDownTimer extends CountDownTimer {
    final HelpCenterFragment fragment;

    FeedbackCountDownTimer(HelpCenterFragment fragment, long total, long period) {
        super(total, period);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long timeLeft) {
        // Integer division drops the remainder, so 5900 ms left shows as 5s.
        fragment.submitButton.setText(timeLeft / 1000 + "s后才可以再次反馈哦");
    }

    @Override
    public void onFinish() {
        fragment.submitButton.setText("提交");
        fragment.submitButton.setBackgroundResource(R.drawable.selector_btn_common);
        fragment.submitButton.setOnClickListener(fragment);
    }
}
