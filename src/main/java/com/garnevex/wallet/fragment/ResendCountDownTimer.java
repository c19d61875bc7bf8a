/*
 * Shows the whole seconds left on the owner's code button at each tick (59500 ms shows 59) and
 * calls refreshCodeButton when the countdown finishes.
 */
package com.garnevex.wallet.fragment;

import android.os.CountDownTimer;

class ResendCountDownTimer extends CountDownTimer {
	final RegisterFragment owner;

	ResendCountDownTimer(RegisterFragment owner, long millisInFuture, long countDownInterval){
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		owner.codeButton.setText((millisUntilFinished/1000)+ "s后重发");
	}

	@Override
	public void onFinish() {
		owner.refreshCodeButton();
	}
}
