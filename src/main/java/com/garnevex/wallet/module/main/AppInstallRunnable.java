/*
 * Runnable that, when run, registers the app-install receiver through AppInstallReceiver.register,
 * passing the same MainActivity as both arguments.
 */
package com.garnevex.wallet.module.main;

import com.garnevex.wallet.receiver.AppInstallReceiver;

class AppInstallRunnable implements Runnable {
	final MainActivity activity;
	
	AppInstallRunnable(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	@Override
	public void run() {
		AppInstallReceiver.register(activity, activity);
	}
}
