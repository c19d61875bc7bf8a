// Stand-in for zxing-android-embedded's com.journeyapps.barcodescanner.CaptureManager (the version
// the code needs is not served): there is no camera, so the lifecycle calls have nothing to start,
// stop or save and no result is ever decoded.
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureManager {
	public CaptureManager(Activity activity, CompoundBarcodeView barcodeView) {
	}

	public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
	}

	public void decode() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
