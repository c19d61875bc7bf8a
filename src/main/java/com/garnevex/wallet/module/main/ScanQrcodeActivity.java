/*
 * QR code scanning screen built on the journeyapps CompoundBarcodeView, driven by a CaptureManager
 * that onCreate creates and starts decoding, and that then receives each lifecycle callback:
 * resume, pause, destroy and saved state. Page visits are recorded twice, with Umeng around resume
 * and pause and with StatisticsPresenter open and close around start and stop. Key presses go to
 * the barcode view before normal activity handling.
 */
package com.garnevex.wallet.module.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.umeng.analytics.MobclickAgent;

/**
 * The title string is both the action bar title and the page name passed to MobclickAgent.onPageStart and onPageEnd in
 * onResume and onPause, so changing it changes both.
 */
public class ScanQrcodeActivity extends TitleBarActivity {
	private CaptureManager captureManager;
	private CompoundBarcodeView barcodeView;
	private String title = "添加卡券";
	private StatisticsPresenter pageTracker = new StatisticsPresenter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Replacing the intent before super.onCreate means every later getIntent() call, including
		// the one passed to the CaptureManager below, gets this bare intent with only the qrcode
		// URI; extras from the launching intent are lost.
		Intent intent = new Intent();
		intent.setData(Uri.parse("com.garnevex.wallet://qrcode"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
		setAbTitle(title);
		setContentView(R.layout.activity_scan_qrcode);
		
		// The view must be found after setContentView, and the CaptureManager below needs it, so
		// this order is required.
		barcodeView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
		barcodeView.getViewFinder().setUpText("将二维码放入框内即可自动扫描");
		
		captureManager = new CaptureManager(this, barcodeView);
		captureManager.initializeFromIntent(getIntent(), savedInstanceState);
		captureManager.decode();
	}

	@Override
	protected void onResume() {
		super.onResume();
        //友盟页面统计
        MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.title);
		
		captureManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟页面统计
		MobclickAgent.onPageEnd(this.title);
        MobclickAgent.onPause(this);
        
		// The CaptureManager is paused after the Umeng page end is reported, mirroring onResume,
		// where it resumes after the page start.
		captureManager.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		captureManager.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		captureManager.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The barcode view gets the key first; only keys it does not consume fall through to the
		// normal activity handling.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		pageTracker.recordOpen(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		pageTracker.recordClose(this);
	}
}
