/*
 * Dialog click handler that dismisses the MainActivity's loginDialog, whichever button was pressed
 * and whichever dialog reported the click.
 */
package com.garnevex.wallet.module.main;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{
	final MainActivity activity;
	
	DismissDialogListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loginDialog.dismiss();
	}
}
