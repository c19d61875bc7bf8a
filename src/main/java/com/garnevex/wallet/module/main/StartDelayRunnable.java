/*
 * Delayed callback that StartActivity posts and that, when run, calls its goToNextPage.
 */
package com.garnevex.wallet.module.main;

class StartDelayRunnable implements Runnable {
	final StartActivity activity;
	
	StartDelayRunnable(StartActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.goToNextPage();
	}
}
