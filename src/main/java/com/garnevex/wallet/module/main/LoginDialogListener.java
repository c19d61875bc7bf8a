/*
 * Dialog click handler that ignores which button was pressed and routes to the login screen by
 * opening the app-scheme login URI through Router.
 */
package com.garnevex.wallet.module.main;

import android.content.DialogInterface;

import com.garnevex.wallet.router.Router;

class LoginDialogListener implements DialogInterface.OnClickListener{
	final MainActivity activity;
	
	LoginDialogListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Router.open("com.garnevex.wallet://login");
	}
}
