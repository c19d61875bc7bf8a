/*
 * Self-rescheduling task: each run uploads statistics through a new StatisticsPresenter, then
 * posts itself on the given Handler again after 1,200,000 ms, so it repeats until removed from
 * that Handler.
 */
package com.garnevex.wallet.module.main;

import android.os.Handler;

import com.garnevex.wallet.presenter.StatisticsPresenter;

class MenuRefreshRunnable implements Runnable {
	final MainActivity.LooperThread thread;
	final Handler mHandler;
	
	MenuRefreshRunnable(MainActivity.LooperThread looperThread, Handler handler) {
		this.thread = looperThread;
		this.mHandler = handler;
	}
	
	@Override
	public void run() {
		StatisticsPresenter statisticsPresenter = new StatisticsPresenter();
		statisticsPresenter.uploadStatistics();
		// 每20分钟重复一次
		mHandler.postDelayed(this, 1200000L);
	}
}
