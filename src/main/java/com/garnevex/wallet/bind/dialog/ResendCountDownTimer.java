/*
 * Drives the resend countdown of a BindCheckCodeDialog. Each tick writes the remaining whole
 * seconds into its send button, and the finish sets canSendSms and calls refreshSendButton.
 */
package com.garnevex.wallet.bind.dialog;

import android.os.CountDownTimer;

class ResendCountDownTimer extends CountDownTimer {
	final BindCheckCodeDialog dialog;

	ResendCountDownTimer(BindCheckCodeDialog dialog, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.dialog = dialog;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division drops the fraction, so 59999 ms left shows 59.
		dialog.sendCodeButton.setText(millisUntilFinished / 1000L + "s\u540e\u91cd\u53d1");
	}

	@Override
	public void onFinish() {
		dialog.canSendSms = true;
		dialog.refreshSendButton();
	}
}
