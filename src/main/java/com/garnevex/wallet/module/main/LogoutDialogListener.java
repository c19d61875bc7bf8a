/*
 * Dialog click handler that logs the user out: it records tracking event 35 with an empty label,
 * broadcasts the account-changed action, shows the logout-success toast, then clears the user from
 * the activity's session.
 */
package com.garnevex.wallet.module.main;

import android.content.DialogInterface;
import android.content.Intent;

import com.garnevex.wallet.R;
import com.garnevex.wallet.util.ToastUtils;

class LogoutDialogListener implements DialogInterface.OnClickListener{
	final MainActivity activity;
	
	LogoutDialogListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.tracker.recordEvent(activity, 35, "");
		activity.sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
		ToastUtils.showShortResId(R.string.api_logout_success);
		activity.userSession.clearUser();
	}
}
